/*
 * Second step: the user enters a name and an ID number. Commit opens step three only when both
 * fields hold text after trimming. The text is checked here only; the Intent it starts carries no
 * extras.
 */
package hbsi.yfzx.smartvodapp.act;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.base.BaseActivity;

/**
 * 实名认证模块第二步
 */

public class RealNameActivityStep2 extends BaseActivity implements View.OnClickListener{
    private ImageView back;
    private Button commit;
    private EditText et_name,et_IDcard;
    @Override
    public int getLayoutId() {
        return R.layout.ac_realname_step2;
    }

    @Override
    public void initView() {
        ImageView icon=(ImageView)findViewById(R.id.clude_icon);
        back=(ImageView) findViewById(R.id.go_back);
        TextView title=(TextView)findViewById(R.id.clude_title);
        commit=(Button)findViewById(R.id.real_name_commit);
        et_name=(EditText) findViewById(R.id.et_user_name);
        et_IDcard=(EditText)findViewById(R.id.et_IDcard);

        //隐藏不需要的布局
        icon.setVisibility(View.GONE);

        //设置标题
        title.setText(R.string.real_title);
    }

    @Override
    public void setListener() {
        back.setOnClickListener(this);
        commit.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.go_back://返回
                finish();
                break;
            case R.id.real_name_commit://确认提交
                // Trimming means a field of only spaces counts as empty.
                String name=et_name.getText().toString().trim();
                String IDcard=et_IDcard.getText().toString().trim();
                if (name==null||name.equals("")||IDcard==null||IDcard.equals("")){
                    // When either field is empty, the click returns without any message and the
                    // screen stays as it is.
                    return;
                }else {
                    Intent intent=new Intent(RealNameActivityStep2.this,RealNameActivityStep3.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
