/*
 * A text widget whose look comes from a Style and whose text comes from data pushed by the loader,
 * optionally drawn over a background texture fetched asynchronously. setStyle must run before
 * setFrame, setData and the first draw, because each of them reads the style. setLoader must run
 * before setData with a format and before an image layer is drawn. The bitmap, loading and failed
 * fields form a small state machine that onDraw advances, the response callbacks complete, and
 * each style change resets.
 */
package com.sellevo.dr.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellevo.dr.command.ActionRunner;
import com.sellevo.dr.config.SdkConfig;
import com.sellevo.dr.context.ViewContext;
import com.sellevo.dr.download.ProgressNotifier;
import com.sellevo.dr.net.ResponseCallback;
import com.sellevo.dr.util.Bounds;
import com.sellevo.dr.util.DRUtil;
import com.sellevo.dr.view.assist.Align;
import com.sellevo.dr.view.assist.FontStyle;
import com.sellevo.dr.view.assist.Style;

import java.util.Map;

public class DrTextView extends TextView implements ResponseCallback, DrView {
	
	private static final String TAG = DrTextView.class.getSimpleName();
	/**
	 * Starts as a new Bounds rather than null, so getFrame has a value before the first setFrame.
	 */
	private Bounds frame = new Bounds();
	/**
	 * Maps event names to ActionRunner objects; this class reads only the "loadscript" key.
	 */
	private Map actions = null;
	private ViewContext loader = null;
	private Object data = null;
	private Style style = null;
	private String name = null;
	/**
	 * Set by onSuccess; while null, an image layer's texture is not yet available.
	 */
	private Bitmap bitmap = null;
	/**
	 * True once a load request is outstanding, so repeated onDraw calls do not issue duplicate
	 * requests.
	 */
	private boolean loading = false;
	private boolean failed = false;//背景图取不到时只画文字

	public DrTextView(Context context) {
		super(context);
	}

	/**
	 * Acts only when the style gives no width, so horizontal placement comes from RelativeLayout
	 * rules instead of a fixed width. The cast requires the current layout params to be
	 * RelativeLayout.LayoutParams.
	 */
	private void applyAlignment() {
		if (style.getSize().width == 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
			if (style.getAlign() == Align.DRAlignRight) {
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				
				// The style's left value is used as the inset from the right edge and is truncated
				// before scaling: left 10.7 with factor 2.0 gives 20, not 21.
				params.rightMargin = (int) ((int) style.getSize().left * SdkConfig.scaleFactor);
				setLayoutParams(params);
			} else if (style.getAlign() == Align.DRAlignCenter) {
				// Centered text gets no margin.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				setLayoutParams(params);
			} else {
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				params.leftMargin = (int) ((int) style.getSize().left * SdkConfig.scaleFactor);
				setLayoutParams(params);
			}
		}
	}

	/**
	 * Reruns the "loadscript" runner if one was registered; does nothing when actions were never
	 * set.
	 */
	@Override
	public final void loadScript() {
		ActionRunner runner = null;
		if (actions != null) {
			runner = (ActionRunner) actions.get("loadscript");
			if (runner != null) {
				runner.restart();
			}
		}
	}

	@Override
	public final void setLoader(ViewContext loader) {
		this.loader = loader;
	}

	@Override
	public final void setFrame(Bounds frame) {
		this.frame = frame;
		DRUtil.applyPosition(this, frame);
		// Alignment is attempted when either the style or the frame has a zero dimension, but
		// applyAlignment itself still acts only on a zero style width.
		if (style.getSize().width == 0 || style.getSize().height == 0
				|| frame.width == 0 || frame.height == 0) {
			applyAlignment();
		}
	}

	@Override
	public final void setStyle(Style style) {
		// Everything below is re-applied only when the style differs by equals, or when either
		// side is null.
		if (this.style == null || style == null || !(this.style.equals(style))) {
			this.style = style;
			//换了样式，按新图层重新取图
			bitmap = null;
			loading = false;
			failed = false;
			if (Align.DRAlignLeft == this.style.getAlign()) {
				// With rtl, left-aligned text is also centered vertically; without it only
				// horizontal gravity is set, which leaves the text at the top.
				setGravity(!this.style.rtl ? Gravity.LEFT : Gravity.LEFT | Gravity.CENTER_VERTICAL);
			} else {
				setGravity(this.style.getAlign() == Align.DRAlignCenter ? Gravity.CENTER
						: (!this.style.rtl ? Gravity.RIGHT : Gravity.RIGHT | Gravity.CENTER_VERTICAL));
			}
			setEllipsize(TextUtils.TruncateAt.END);
			// The single-line setting is applied only when the layer has no image URL; with a
			// background image it stays as it was.
			if (TextUtils.isEmpty(this.style.getLayer().getImageUrl())) {
				setSingleLine(this.style.isSingleLine());
			}
			setTextSize(this.style.getTextSize());
			setTextColor((int) this.style.getTextColor());

			// The font style is a bit mask, and each flag is tested on its own, so underline and
			// bold together both apply.
			if (this.style.getFontStyle() != null) {
				if ((this.style.getFontStyle().getValue() & FontStyle.DRFontUnderLine
						.getValue()) > 0) {
					this.getPaint().setUnderlineText(true);
				}

				if ((this.style.getFontStyle().getValue() & FontStyle.DRFontDELETE
						.getValue()) > 0) {
					this.getPaint().setStrikeThruText(true); // 带中划线从行
				}

				if ((this.style.getFontStyle().getValue() & FontStyle.DRFontBold
						.getValue()) > 0) {
					this.getPaint().setFakeBoldText(true);
				}

			}
			DRUtil.applyStyle(this, style);
			// Padding is converted with SdkConfig.scaleFactor and truncated: 7.5 with factor 2
			// gives 15 pixels.
			setPadding((int) (this.style.getPadding().left * SdkConfig.scaleFactor),
					(int) (this.style.getPadding().top * SdkConfig.scaleFactor),
					(int) (this.style.getPadding().right * SdkConfig.scaleFactor),
					(int) (this.style.getPadding().bottom * SdkConfig.scaleFactor));
		}
	}

	@Override
	public final void setData(Object data) {
		// With a non-empty format, the stored data is replaced by the loader's interpolation.
		// getData then returns the formatted text, and the next equality check compares against
		// that text.
		if (this.data == null || data == null || !(this.data.equals(data))) {
			this.data = data;
			if (style.getFormat() != null
					&& !style.getFormat().equals("")) {
				this.data = loader.interpolate(style.getFormat(), this);
			}
			// Null data is shown as empty text.
			setText(this.data != null ? this.data.toString() : "");
			if (style.getSize().width == 0 || style.getSize().height == 0) {
				applyAlignment();
			}
		}
	}

	@Override
	public final void setName(String name) {
		this.name = name;
	}

	@Override
	public final void setActions(Map actions) {
		this.actions = actions;
	}

	@Override
	public final Object getData() {
		return data;
	}

	@Override
	public final void refresh() {
		DRUtil.fireOrientationEvent(this);
	}

	@Override
	public final Style getStyle() {
		return style;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final ViewContext getLoader() {
		return loader;
	}

	@Override
	public final Map getActions() {
		return actions;
	}

	@Override
	public final Bounds getFrame() {
		return frame;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When there is an image layer and no failure, the first draw starts one load and returns
		// without drawing text. Draws before the image arrives also draw nothing. Once the bitmap
		// is set, the texture is drawn under the text.
		if (style.getLayer() != null
				&& !TextUtils.isEmpty(style.getLayer().getImageUrl()) && !failed) {
			if (bitmap == null) {
				if (!loading) {
					loader.getDataStore().load(style.getLayer().getImageUrl(),
							this);
					loading = true;
				}
				return;
			} else {
				// The texture fills the view's measured size in local coordinates.
				DRUtil.drawTextureBitmap(style.getLayer(), canvas, new Bounds(
						0, 0, getMeasuredWidth(), getMeasuredHeight()), bitmap);
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void onFailure(int statusCode, Throwable e) {
		ProgressNotifier.logError(TAG, "DRTextView request image failure:" + e);
		// Setting failed makes onDraw stop waiting for the image and draw text only; invalidate
		// triggers that redraw.
		failed = true;
		invalidate();
	}

	@Override
	public void onSuccess(int statusCode, String url, Object response) {
		// Only a 200 status with a Bitmap counts as success. Anything else goes through onFailure
		// with a null throwable, so the log shows "null".
		if (statusCode == 200 && response != null && response instanceof Bitmap) {
			bitmap = (Bitmap) response;
			invalidate();
		} else {
			onFailure(statusCode, null);
		}
	}
}
