// Stands in for XBanner's page transformers (com.stx.xhb.xbanner, not on Maven Central).
package com.stx.xhb.xbanner.transformers;

public enum Transformer {
    /** Pages slide with no extra effect. */
    Default
}
