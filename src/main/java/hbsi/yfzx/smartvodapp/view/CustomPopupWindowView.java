/*
 * Builds a popup anchored to an activity: it inflates a layout with four clickable rows and a
 * cancel label, and the rows all report to the caller's listener. It also dims the host activity's
 * window while the popup exists. The constructor does all setup through initView, which applies
 * the dim right away, at construction rather than at show time. Both the cancel label and the
 * dismiss listener return the window to full opacity through backgroundAlpha, so every route that
 * closes the popup leaves the activity undimmed.
 */
package hbsi.yfzx.smartvodapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import hbsi.yfzx.smartvodapp.R;

public class CustomPopupWindowView extends PopupWindow {
    /**
     * Root of the inflated layout; it becomes the popup's content view and is the source of every
     * child lookup below.
     */
    private View view;

    public CustomPopupWindowView(final Activity context, View.OnClickListener itemsOnClick) {
        super(context);

        initView(context, itemsOnClick);
    }

    private void initView(final Activity context, View.OnClickListener itemsOnClick) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the root's XML layout size is not applied, so the width and height
        // are set explicitly further down.
        view = inflater.inflate(R.layout.popup_window_view, null);

        LinearLayout llQQ = (LinearLayout) view.findViewById(R.id.ll_qq);
        LinearLayout llWX = (LinearLayout) view.findViewById(R.id.ll_wx);
        LinearLayout llWXFriends = (LinearLayout) view.findViewById(R.id.ll_wx_friends);
        LinearLayout llQZone = (LinearLayout) view.findViewById(R.id.ll_qzone);

        TextView shareCancle = (TextView) view
                .findViewById(R.id.share_cancle);
        shareCancle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // dismiss() also fires the OnDismissListener registered below, which restores
                // alpha as well, so alpha ends at 1 either way.
                dismiss();
                backgroundAlpha(context, 1f);
            }
        });


        // 添加按钮监听
        llQQ.setOnClickListener(itemsOnClick);
        // The four rows share one listener, so the caller must tell them apart by view id.
        llWX.setOnClickListener(itemsOnClick);
        llWXFriends.setOnClickListener(itemsOnClick);
        llQZone.setOnClickListener(itemsOnClick);

        /* 设置弹出窗口特征 */
        // 设置视图
        this.setContentView(this.view);
        // 设置弹出窗体的宽和高
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full screen width; the height follows the inflated content.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Focus lets the popup take key events such as back, and the non-null background set next
        // lets a touch outside it dismiss it.
        this.setTouchable(true);

        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // 设置背景颜色变暗
        backgroundAlpha(context, 0.5f);
        // 设置消失监听
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // 恢复背景亮度
                backgroundAlpha(context, 1f);
            }

        });
    }

    /**
     * Changes the transparency of the whole activity window, not just a backdrop: 0.5 makes it
     * half transparent and 1 fully opaque. FLAG_DIM_BEHIND is added on every call and is never
     * cleared, even when alpha is 1. The params are edited and then passed back through
     * setAttributes, because the new alpha takes effect only once they are set on the window.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        context.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }

}
