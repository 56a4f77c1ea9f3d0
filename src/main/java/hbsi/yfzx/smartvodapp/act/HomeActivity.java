/*
 * Home menu screen with a banner carousel over three fixed image URLs and eleven tiles, each of
 * which opens another activity when tapped. onCreate binds the views, creates the banner list and
 * registers this activity as the click listener for every tile. onClick then dispatches on the
 * view id. The banner list is filled and the carousel started in onResume, and the list is emptied
 * in onPause, so each visit to the screen shows exactly the three images rather than a growing
 * list.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.youth.banner.Banner;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.util.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends Activity implements View.OnClickListener {

    /**
     * banner轮播
     */
    private Banner home_banner;

    /**
     * 发起视频
     */
    private LinearLayout home_launch_video_ll;

    /**
     * 看回放
     */
    private LinearLayout home_look_back_ll;

    /**
     * 实名认证
     */
    private LinearLayout home_name_authentication_ll;

    /**
     * 上传新闻
     */
    private LinearLayout home_news_video_ll;

    /**
     * 我的合伙人
     */
    private LinearLayout home_partner_ll;

    /**
     * 修改密码
     */
    private LinearLayout home_password_ll;

    /**
     * 我要提现
     */
    private LinearLayout home_put_forward_ll;

    /**
     * 我要充值
     */
    private LinearLayout home_recharge_ll;

    /**
     * 我要推荐
     */
    private LinearLayout home_recommend_ll;

    /**
     * 我的钱包
     */
    private LinearLayout home_wallet_ll;

    /**
     * 上架视频
     */
    private LinearLayout home_upload_ll;

    private Context ctx;

    /**
     * Holds the banner URLs; it is created once in onCreate, refilled on every resume and cleared
     * on every pause.
     */
    private List<String> bannerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Views must be bound before viewOnClick attaches listeners and before onResume configures
        // the banner.
        initView();
        // Created here, before the first onResume adds to it.
        bannerList = new ArrayList<>();
        viewOnClick();
    }

    /**
     * Every tile shares this activity as its listener, so a new tile needs both a line here and a
     * case in onClick.
     */
    private void viewOnClick() {
        home_launch_video_ll.setOnClickListener(this);
        home_look_back_ll.setOnClickListener(this);
        home_name_authentication_ll.setOnClickListener(this);
        home_news_video_ll.setOnClickListener(this);
        home_recharge_ll.setOnClickListener(this);
        home_put_forward_ll.setOnClickListener(this);
        home_password_ll.setOnClickListener(this);
        home_recommend_ll.setOnClickListener(this);
        home_wallet_ll.setOnClickListener(this);
        home_upload_ll.setOnClickListener(this);
        home_partner_ll.setOnClickListener(this);


    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, not just the first, which is why onPause clears the
        // list.
        initData();
        super.onResume();
    }

    private void initData() {
        // Three URLs are appended on each resume; with the clear in onPause, the list holds
        // exactly three while the screen is visible.
        bannerList.add("https://www.vodhost.example/smartvod/img/1@2x.png");
        bannerList.add("https://www.vodhost.example/smartvod/img/2@2x.png");
        bannerList.add("https://www.vodhost.example/smartvod/img/3@2x.png");
        home_banner.setImageLoader(new ImageLoaderUtil());
        home_banner.isAutoPlay(true);
        home_banner.setDelayTime(1500);//自动轮播间隔时间
        home_banner.setIndicatorGravity(7);//设置indicator位置
        home_banner.setImages(bannerList);
        // start is called last so that it runs with every setting above.
        home_banner.start();

    }

    /**
     * Binds each field to its layout view; it must run after setContentView, or the lookups find
     * no views.
     */
    private void initView() {

        /**
         * banner轮播
         */
        home_banner = findViewById(R.id.home_banner);

        /**
         * 发起视频
         */
        home_launch_video_ll = findViewById(R.id.home_launch_video_LL);

        /**
         * 看回放
         */
        home_look_back_ll = findViewById(R.id.home_look_back_LL);

        /**
         * 实名认证
         */
        home_name_authentication_ll = findViewById(R.id.home_name_authentication_LL);

        /**
         * 上传新闻
         */
        home_news_video_ll = findViewById(R.id.home_news_video_LL);

        /**
         * 我要充值
         */
        home_recharge_ll = findViewById(R.id.home_recharge_LL);

        /**
         * 我要提现
         */
        home_put_forward_ll = findViewById(R.id.home_put_forward_LL);

        /**
         * 修改密码
         */
        home_password_ll = findViewById(R.id.home_password_LL);

        /**
         * 我要推荐
         */
        home_recommend_ll = findViewById(R.id.home_recommend_LL);

        /**
         * 我的钱包
         */
        home_wallet_ll = findViewById(R.id.home_wallet_LL);

        /**
         * 上架视频
         */
        home_upload_ll = findViewById(R.id.home_upload_LL);

        /**
         * 我的合伙人
         */
        home_partner_ll = findViewById(R.id.home_partner_LL);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes initData's additions so the next onResume starts from an empty list.
        bannerList.clear();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped tile's id. Each case only starts an activity with no extras and
        // does not finish this screen, so Back returns here.
        switch (v.getId()) {

            /**
             * 发起视频
             */
            case R.id.home_launch_video_LL:
                startActivity(new Intent(HomeActivity.this,PutVideoListActivity.class));
            break;

            /**
             * 看回放
             */
            case R.id.home_look_back_LL:
                startActivity(new Intent(HomeActivity.this,RecentActivity.class));
                break;

            /**
             * 实名认证
             */
            case R.id.home_name_authentication_LL:
                startActivity(new Intent(HomeActivity.this,RealNameActivity.class));
                break;

            /**
             * 上传新闻
             */
            case R.id.home_news_video_LL:
                startActivity(new Intent(HomeActivity.this,VideoActivity.class));
                break;

            /**
             * 我要充值
             */
            case R.id.home_recharge_LL:
                startActivity(new Intent(HomeActivity.this,GoldRechargeActivity.class));
                break;

            /**
             * 我要提现
             */
            case R.id.home_put_forward_LL:
                startActivity(new Intent(HomeActivity.this,MoneyRefillActivity.class));
                break;

            /**
             * 修改密码
             */
            case R.id.home_password_LL:
                startActivity(new Intent(HomeActivity.this,EditPwdActivity.class));
                break;

            /**
             * 我要推荐
             */
            case R.id.home_recommend_LL:
                startActivity(new Intent(HomeActivity.this,MyQrcodeActivity.class));
                break;

            /**
             * 上架视频
             */
            case R.id.home_upload_LL:
                startActivity(new Intent(HomeActivity.this,UploadVideoActivity.class));
                break;

            /**
             * 我的钱包
             */
            case R.id.home_wallet_LL:
                startActivity(new Intent(HomeActivity.this,GoldActivity.class));
                break;

            // Opens PartnerActivity for the partner tile.
            case R.id.home_partner_LL:
                startActivity(new Intent(HomeActivity.this,PartnerActivity.class));
                break;

            // Any id not listed is ignored, including a view later given this listener without a
            // matching case.
            default:
                break;
        }
    }
}
