/*
 * List row showing one DLNA device as a name text plus an optional label icon, which must be the
 * first and second inflated children. onFinishInflate grabs both once. setDev fills them from the
 * device, the discovered device list and the projection state. onMeasure caps the name width so
 * the text leaves room for the icon when it is shown. A device missing from the discovered list
 * gets a formatted "not available" text and no label.
 */
package com.youku.player2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.core.R;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.bridge.UiBridgeDef.DlnaDevLabel;
import com.yunos.tvhelper.ui.bridge.devs.DevsSort;
import com.yunos.tvhelper.utils.cfg.AppCfgs;
import com.yunos.tvhelper.youku.dlna.api.DlnaApiBu;
import com.yunos.tvhelper.youku.dlna.api.DlnaPublic.DlnaProjStat;

import java.util.LinkedList;
import java.util.List;

public class DlnaPopupItemView extends LinearLayout {
	
	/**
	 * Guards onFinishInflate so the child lookup runs only once.
	 */
	private boolean initialized;
	private TextView nameText;
	private ImageView labelIcon;
	
	public DlnaPopupItemView(Context context) {
		super(context);
		this.initViews();
	}
	
	public DlnaPopupItemView(Context context, AttributeSet attr) {
		super(context, attr);
		this.initViews();
	}
	
	public DlnaPopupItemView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
		this.initViews();
	}
	
	/**
	 * Centers the children in a single horizontal row; every constructor calls this.
	 */
	private void initViews() {
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.HORIZONTAL);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		if (!this.initialized) {
			this.initialized = true;
			
			// Relies on XML child order; setDev and onMeasure need both fields set, so the row
			// must be inflated from a layout that has both children.
			this.nameText = (TextView)this.getChildAt(0);
			this.labelIcon = (ImageView)this.getChildAt(1);
		}	
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean ok = false;
		// Only an exact width can be split. With AT_MOST or UNSPECIFIED the name is left uncapped
		// and a warning is logged.
		if (MeasureSpec.EXACTLY == MeasureSpec.getMode(widthMeasureSpec)) {
			final int w = MeasureSpec.getSize(widthMeasureSpec);
			if (w > 0) {
				// 0 is View.VISIBLE, so the icon's width is subtracted only while it is shown.
				if (0 == this.labelIcon.getVisibility()) {
					do {
						// Measuring with 0,0 (UNSPECIFIED specs) yields the icon's natural width.
						// E.g. width 400, padding 16+16, icon 40 and left margin 8 leave the name
						// at most 400−32−40−8 = 320.
						this.labelIcon.measure(0, 0);

						final MarginLayoutParams lp = 
								(MarginLayoutParams) this.labelIcon.getLayoutParams();
						// Without margin params the width can't be computed; the break leaves the
						// do-while(false) block with ok still false, so the warning is logged.
						if (null == lp) {
							break;
						}
						this.nameText.setMaxWidth(w 
								- this.getPaddingLeft() - this.getPaddingRight()
								- this.labelIcon.getMeasuredWidth()
								- lp.leftMargin);
						ok = true;
					} while (false);
				} else {
					this.nameText.setMaxWidth(w 
							- this.getPaddingLeft() - this.getPaddingRight());
					ok = true;
				}
			}
		}

		if (!ok) {
			LogEx.w(this.logTag(), "invalid width spec: " + MeasureSpec.toString(widthMeasureSpec));
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * In dev mode the text joins name, manufacturer, model, source, bucket and an optional
	 * branding description with "|" and may wrap. Otherwise it is just the name on one line.
	 */
	public void setDev(Client dev) {
		String txt;
		boolean singleLine;
		do {
			if (AppCfgs.getInst().isDevMode()) {
				final String devExtraDesc = DlnaApiBu.api().branding().getBrandingDesc(dev);

				final List<String> items = new LinkedList<String>();
				items.add(dev.getName());
				items.add(dev.getManufacturer());
				items.add(dev.getModel());
				items.add(dev.getDevFrom());
				items.add(String.valueOf(dev.getBucket()));
				if (StrUtil.isValidStr(devExtraDesc)) {
					items.add(devExtraDesc);
				}
				txt = TextUtils.join("|", items);
				singleLine = false;
				break;
			}

			txt = dev.getName();
			singleLine = true;
		} while (false);

		// A lost device is one absent from the current device list; its row gets the formatted
		// unavailable text and never a label.
		final boolean devLost = !DlnaApiBu.api().devs().devs().contains(dev);
	
		txt = devLost ? LegoApp.ctx().getString(R.string.dlna_devs_not_available, txt) : txt;
		
		this.nameText.setText(txt);
		this.nameText.setSingleLine(singleLine);
		
		// Marks the name as selected only while a projection is active and its request targets
		// this very device.
		if (DlnaApiBu.api().proj().stat() != DlnaProjStat.IDLE) {
			this.nameText.setSelected(dev.equals(DlnaApiBu.api().proj().req().mDev));
		} else {
			this.nameText.setSelected(false);
		}
		
		// NONE hides the icon, which also drops the icon's width from the name cap on the next
		// measure.
		DlnaDevLabel label = devLost ? DlnaDevLabel.NONE : DevsSort.getInst().getDevLabel(dev);
		if (label != DlnaDevLabel.NONE) {
			if (label == DlnaDevLabel.NEW) {
				this.labelIcon.setImageResource(R.drawable.dlna_dev_lable_new);
			} else if (label == DlnaDevLabel.RECOMMEND) {
				this.labelIcon.setImageResource(R.drawable.dlna_dev_lable_recommend);
			} else if (label == DlnaDevLabel.USED) {
				this.labelIcon.setImageResource(R.drawable.dlna_dev_lable_used);
			}
			
			this.labelIcon.setVisibility(View.VISIBLE);			
		} else {
			this.labelIcon.setVisibility(View.GONE);
		}
	}

	private String logTag() {
		return LogEx.tag(this);
	}
}
