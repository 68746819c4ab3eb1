// Stand-in for JD Kepler (com.kepler.jd, not rebuilt): thrown for parameters too large to pass;
// the stand-in never throws it.
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
}
