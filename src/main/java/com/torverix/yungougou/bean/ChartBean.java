package com.torverix.yungougou.bean;

/**
 * Income figures of the mine page: estimated income today, yesterday, this month and last month,
 * the balance (money) and the settled income.
 */
public class ChartBean {
    private String money;
    private String today;
    private String yesterday;
    private String month;
    private String lastMonthCommission;
    private String income;

    public String getMoney() {
        return money;
    }

    public String getToday() {
        return today;
    }

    public String getYesterday() {
        return yesterday;
    }

    public String getMonth() {
        return month;
    }

    public String getLastMonthCommission() {
        return lastMonthCommission;
    }

    public String getIncome() {
        return income;
    }
}
