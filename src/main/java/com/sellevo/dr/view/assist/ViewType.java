/*
 * The kinds of view that a Style's type field can name.
 */
package com.sellevo.dr.view.assist;

public enum ViewType {
	DRViewHtml, DRViewImage, DRViewInterstitial, DRViewSimple, DREditText, DRViewMedia, DRViewText,
	DRViewTable, DRViewAnimation, DRViewCell, DRViewSection, DRViewRoot, DRViewUnknow
}
