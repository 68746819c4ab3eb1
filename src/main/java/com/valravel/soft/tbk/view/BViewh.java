package com.valravel.soft.tbk.view;

/**
 * MVP view base of the "h" screens: the same as BView.
 */
public abstract class BViewh<P> extends BView<P> {
}
