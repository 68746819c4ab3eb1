/*
 * Holds an income history record made of an order part and a commission part, each carrying
 * amounts and counts as nullable strings. Each part derives one total by parsing four of its
 * fields as BigDecimal and summing them, returning null when any of the four is missing. No other
 * state or call order is involved.
 */
package com.torverix.yungougou.bean

import java.math.BigDecimal

/**
 * Either part may be null, so callers check each before reading its total.
 */
data class IncomeHistoryBean(
        val order: OrderBean?,
        val commission: CommissionBean?) {

    data class OrderBean(val commissionOrder1: String?,
                         val commissionOrder2: String?,
                         val commissionGroup1: String?,
                         val commissionGroup2: String?,
                         val sum: String?,
                         val commissionOrderJing1: String?,
                         val commissionOrderJing2: String?,
                         val commissionGroupJing1: String?,
                         val commissionGroupJing2: String?,
                         val sumJing: String?,
                         val commissionOrderPin1: String?,
                         val commissionOrderPin2: String?,
                         val commissionGroupPin1: String?,
                         val commissionGroupPin2: String?,
                         val sumPin: String?,
                         val money: String?,
                         val orderNum: String?) {
        /**
         * Recomputed on each access from the four unsuffixed fields only; sum, money and the Jing
         * and Pin variants are not included. Example: "1.50", "2", "0.25", "3" gives "6.75". A
         * non-numeric string makes the BigDecimal constructor throw NumberFormatException.
         */
        val totalOrder: String?
            get() {
                // A single null among the four makes the whole total null rather than treating it
                // as zero.
                return if (commissionOrder1 == null || commissionOrder2 == null ||
                        commissionGroup1 == null || commissionGroup2 == null) {
                    null
                } else (BigDecimal(commissionOrder1) + BigDecimal(commissionOrder2) +
                        BigDecimal(commissionGroup1) + BigDecimal(commissionGroup2)).toPlainString()
            }
    }

    data class CommissionBean(val commission1: String?,
                              val commission2: String?,
                              val groupCommission1: String?,
                              val groupCommission2: String?,
                              val commissionJing1: String?,
                              val commissionJing2: String?,
                              val groupCommissionJing1: String?,
                              val groupCommissionJing2: String?,
                              val commissionPin1: String?,
                              val commissionPin2: String?,
                              val groupCommissionPin1: String?,
                              val groupCommissionPin2: String?,
                              val userNum: String?) {
        /**
         * Same rule as totalOrder, summing commission1, commission2, groupCommission1 and
         * groupCommission2. toPlainString keeps the result out of exponent notation, so a sum of
         * "1E+3" prints as "1000".
         */
        val totalCommission: String?
            get() {
                return if (commission1 == null || commission2 == null ||
                        groupCommission1 == null || groupCommission2 == null) {
                    null
                } else (BigDecimal(commission1) + BigDecimal(commission2) +
                        BigDecimal(groupCommission1) + BigDecimal(groupCommission2)).toPlainString()
            }
    }
}
