/*
 * Collects bank-card details and submits them. onCreate starts getBank, which loads the available
 * banks into list. bcNameOnclick offers those names and stores the chosen code in bankId, and
 * three text dialogs edit the account holder, branch and card number. addOnclick checks that all
 * four labels are filled, then newBank posts them as JSON with the stored token and closes the
 * screen on success.
 */
package hbsi.yfzx.smartvodapp.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.EducationInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddBankCardActivity extends Activity {
	
	private Context ctx;
	private TextView tv_bcName,tv_bcUser,tv_bcOf,tv_bankNo;
	/**
	 * Code/name pairs from getBank, held in EducationInfo objects; their order matches the
	 * positions in the bank picker.
	 */
	private List<EducationInfo> list;
	/**
	 * Code of the bank picked in the dialog, empty until a pick is made; newBank sends it under
	 * the "bankName" key.
	 */
	private String bankId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_name);
		ctx = this;
		list = new ArrayList<>();
		tv_bcName = (TextView) findViewById(R.id.tv_bcName);
		tv_bcUser = (TextView) findViewById(R.id.tv_bcUser);
		tv_bcOf = (TextView) findViewById(R.id.tv_bcOf);
		tv_bankNo = (TextView) findViewById(R.id.tv_bankNo);
		getBank();
	}
	
	public void bcNameOnclick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle("选择银行");
		// Built from list at click time, so if getBank has not yet answered, or failed, the picker
		// opens with no items.
		final String[] bankNames = new String[list.size()];
		for(int n=0; n<list.size();n++) {
			bankNames[n] = list.get(n).getNm();
		}
		builder.setItems(bankNames, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes both arrays, because bankNames was filled in list order.
				bankId = list.get(which).getCd();
				tv_bcName.setText(bankNames[which]);
			}
		});
		builder.show();
	}
	
	public void bcUserOnclick(View v) {
		final EditText edit = new EditText(this);
		// Prefilled with the current label text so reopening the dialog edits the earlier entry
		// instead of starting blank.
		edit.setText(tv_bcUser.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("银行开户名").setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_bcUser.setText(edit.getText().toString().trim());
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public void bcOfOnclick(View v) {
		final EditText edit = new EditText(this);
		edit.setText(tv_bcOf.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("开户支行").setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_bcOf.setText(edit.getText().toString().trim());
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	public void bankNoOnclick(View v) {
		final EditText edit = new EditText(this);
		edit.setText(tv_bankNo.getText().toString().trim());
		// The numeric keyboard and the 19-character cap limit the input, and the upper bound of
		// the check below is set by the same 19.
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(19) });
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("银行卡号").setIcon(android.R.drawable.ic_dialog_info).setView(edit)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cardNo = edit.getText().toString().trim();
				// Example: 15 digits fails the check and shows the toast, the label keeps its old
				// value, and the dialog still closes.
				if(cardNo.length()>=16 && cardNo.length()<=19) {
					tv_bankNo.setText(cardNo);
				}else {
					Common.showToast("长度必须在16~19位之间！", true);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Fields are checked in screen order, and the first empty one stops submission with its own
	 * toast. The bank name itself is not sent; the bank is identified by bankId.
	 */
	public void addOnclick(View v) {
		String bcName = tv_bcName.getText().toString().trim();
		String bcUser = tv_bcUser.getText().toString().trim();
		String bcOf = tv_bcOf.getText().toString().trim();
		String bankNo = tv_bankNo.getText().toString().trim();
		if(bcName==null || "".equals(bcName)) {
			Common.showToast("银行名称为空！", true);
			return ;
		}
		if(bcUser==null || "".equals(bcUser)) {
			Common.showToast("银行开户名为空！", true);
			return ;
		}
		if(bcOf==null || "".equals(bcOf)) {
			Common.showToast("开户支行为空！", true);
			return ;
		}
		if(bankNo==null || "".equals(bankNo)) {
			Common.showToast("银行卡号为空！", true);
			return ;
		}
		// The token is read from SPUtil at submit time and passed on to the request header path of
		// HTTPSHelper.
		newBank(bcUser, bcOf, bankNo, SPUtil.getString(SysParam.TOKEN));
	}
	
	/**
	 * Sends no parameters and no token, and appends to list without clearing it; it is only called
	 * from onCreate.
	 */
	public void getBank() {

		RequestParams requestParams = new RequestParams();
		HTTPSHelper.post(SysParam.getBanks, requestParams, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				JSONObject jsonResulte;
				try {
					jsonResulte = new JSONObject(result);
					String resultFinal = jsonResulte.getString("obj");
					// As with other endpoints here, "obj" is a JSON string that holds the array.
					JSONArray j = new JSONArray(resultFinal);
					for (int i = 0; i < j.length(); i++) {
						JSONObject json = (JSONObject) j.get(i);
						EducationInfo info = new EducationInfo();
						info.setCd(json.getString("cd"));
						info.setNm(json.getString("nm"));
						list.add(info);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only code 9000 gets a message here; other 400 codes pass silently.
				if (statusCode == 400) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						int resultCodeFromJsonObj = obj.getInt("code");
						if (resultCodeFromJsonObj == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if (statusCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}

		});

	}
	
	/**
	 * The JSON keys do not follow the parameter names: the card number goes under "bankId", the
	 * branch under "bankOf", the holder under "bankUser" and the selected bank code under
	 * "bankName". userId is read from SPUtil.
	 */
	public void newBank(String bcUser,String bcOf,String bankNo,String token) {
		JSONObject jsonobj = new JSONObject();
		ByteArrayEntity be = null;
		try {
			jsonobj.put("userId", SPUtil.getLong(SysParam.USERID));
			jsonobj.put("bankId", bankNo);
			jsonobj.put("bankOf", bcOf);
			jsonobj.put("bankUser", bcUser);
			jsonobj.put("bankName", bankId);
			// Encoded explicitly as UTF-8 so that Chinese holder and branch names reach the server
			// intact.
			be = new ByteArrayEntity(jsonobj.toString().getBytes("UTF-8"));
			be.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// JsonHttpResponseHandler parses the reply into a JSONObject before these callbacks run.
		HTTPSHelper.post(SysParam.addBank, token, be, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Common.showLongToast(Common.getStringById(R.string.add_success));
				// Closing returns to the previous screen; when that is BankCardActivity, its
				// onResume reloads the list and shows the new card.
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (statusCode == 400) {
					try {
						// A missing or non-numeric "code" throws and is logged.
						int resultCodeFromJsonObj = errorResponse.getInt("code");
						if (resultCodeFromJsonObj == 9000) {
							Common.showToastLong(Common.getStringById(R.string.net9000));
						} else if (resultCodeFromJsonObj == 990) {
							Common.showToastLong(Common.getStringById(R.string.token990));
						} else if (resultCodeFromJsonObj == 991) {
							Common.showToastLong(Common.getStringById(R.string.token991));
						} else if (resultCodeFromJsonObj == 992) {
							Common.showToastLong(Common.getStringById(R.string.token992));
						} else if (resultCodeFromJsonObj == 999) {
							Intent intent = new Intent(ctx, LoginActivity.class);
							startActivity(intent);
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				} else if (statusCode == 500) {
					Common.showToastLong(Common.getStringById(R.string.net500));
				} else {
					Common.showToastLong(Common.getStringById(R.string.notnet));
				}
			}
		});

	}

}
