/*
 * Scales an image so that it covers the whole screen and centres it, letting the other dimension
 * overflow. The screen size is read once at construction. setSize derives the displayed size and
 * margins from the bitmap's dimensions, and onMeasure then reports that size whatever the parent
 * asks for. setSize must be called before layout, or the view measures 0x0.
 */
package hbsi.yfzx.smartvodapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import hbsi.yfzx.smartvodapp.util.SystemUtils;

/**
 * 图片正常显示(适应屏幕)<br/>
 * 窄的铺满屏幕<br/>
 *
 */
public class FitImageView extends ImageView {
    private final String TAG = "MainActivity";
    private int displayWidth; // 控件宽度
    private int displayHeight;// 控件高度
    private int screenWidth;
    private int screenHeight;

    public FitImageView(Context context) {
        this(context, null);
    }

    public FitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context);
    }

    private void init(Context context) {
        // These values are read only here, so a later change in screen size is not picked up.
        screenWidth = SystemUtils.getDisplayWidth(getContext());// 获得屏幕宽度
        screenHeight = SystemUtils.getDisplayHeight(getContext());// 获得屏幕高度
    }

    /**
     * @param bmpWidth  图片宽度
     * @param bmpHeight 图片高度
     */
    public void setSize(int bmpWidth, int bmpHeight) {
        // 考虑两种情况
        // Stretch column width < screen width
        // Stretch column width > screen width
        displayWidth = screenWidth;
        displayHeight = screenHeight;
        // Integer arithmetic: a zero bitmap width or height throws ArithmeticException, and large
        // products can overflow int. Example for screen 1080x1920 and bitmap 1000x1000: scaleWidth
        // = 1920*1000/1000 = 1920.
        int scaleWidth = screenHeight * bmpWidth / bmpHeight;//按高度缩放
        int scaleHeight = screenWidth * bmpHeight / bmpWidth;//按宽度缩放
        // When the height-fitted width covers the screen, the full screen height is kept and the
        // width overflows. Otherwise the width is fitted; for example, a 1000x3000 bitmap gives
        // scaleWidth 640 < 1080, so displayHeight = 1080*3000/1000 = 3240.
        if (scaleWidth >= screenWidth) {
            displayWidth = scaleWidth;
        } else {
            displayHeight = scaleHeight;
        }
        // 居中显示图片
        // 获取LayoutParams
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        // Overflow gives negative margins that centre the image: (1080-1920)/2 = -420 shifts it
        // left by half the excess.
        int leftMargin = (screenWidth - displayWidth) / 2;//左偏移量
        int topMargin = (screenHeight - displayHeight) / 2;//上偏移量
        // 设置LayoutParams
        marginParams.leftMargin = leftMargin;
        marginParams.topMargin = topMargin;
        // 设置LayoutParams
        this.setLayoutParams(marginParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still runs for its side effects, but the next call replaces whatever size it
        // measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 设置控件宽高
        this.setMeasuredDimension(displayWidth, displayHeight);
    }

}
