/*
 * Last screen of the flow. It shows the step-three layout under the shared title bar, and its back
 * button closes it.
 */
package hbsi.yfzx.smartvodapp.act;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.base.BaseActivity;

/**
 * 实名认证模块第三步
 */

public class RealNameActivityStep3 extends BaseActivity{

    private ImageView back;


    @Override
    public int getLayoutId() {
        return R.layout.ac_realname_step3;
    }

    @Override
    public void initView() {
        ImageView icon=(ImageView)findViewById(R.id.clude_icon);
        back=(ImageView) findViewById(R.id.go_back);
        TextView title=(TextView)findViewById(R.id.clude_title);

        //隐藏不需要的布局
        icon.setVisibility(View.GONE);

        //设置标题
        title.setText(R.string.real_title);
    }

    @Override
    public void setListener() {
        // finish() closes only this screen. Steps one and two did not finish themselves when they
        // started the next step, so going back returns to step two.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {

    }
}
