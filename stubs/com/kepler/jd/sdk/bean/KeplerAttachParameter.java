// Stand-in for JD Kepler (com.kepler.jd, not rebuilt): extra parameters of a JD page, none here.
package com.kepler.jd.sdk.bean;

public class KeplerAttachParameter {
}
