/*
 * Lists the user's bound bank cards and lets each be unbound. onResume clears list and calls
 * getBankList, which posts the user id with the stored token and rebuilds the ListView through
 * BankAdapter. Tapping a row asks for confirmation; removeBank then posts the card id and, on
 * success, clears and reloads the same way. list is shared by the adapter, the click listener and
 * both requests, and it must be emptied before each reload because getBankList only appends.
 */
package hbsi.yfzx.smartvodapp.act;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import hbsi.yfzx.smartvodapp.R;
import hbsi.yfzx.smartvodapp.common.Common;
import hbsi.yfzx.smartvodapp.common.SysParam;
import hbsi.yfzx.smartvodapp.vod.model.BankCardInfo;
import hbsi.yfzx.utils.HTTPSHelper;
import hbsi.yfzx.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardActivity extends Activity {

    private Context ctx;
    private ListView lv_bankCard;
    private Button btnAddBankCard;
    /**
     * Backing data for BankAdapter; a ListView position is an index into it.
     */
    private List<BankCardInfo> list;
    /**
     * Created in onCreate so the empty-result branch can notify it. After a load that found cards
     * it is replaced by a new instance that is also set on the ListView.
     */
    private BankAdapter adapter;
    /**
     * Used by getView to inflate each row.
     */
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_card);
        ctx = this;
        list = new ArrayList<>();
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adapter = new BankAdapter();
        lv_bankCard = (ListView) findViewById(R.id.lv_bankCard);
        // Hidden when cards exist and shown when none do; the layout's initial visibility applies
        // until the first reply arrives.
        btnAddBankCard = (Button) findViewById(R.id.btnAddBankCard);
    }

    public void addBankCardOnclick(View v) {
        startActivity(new Intent(ctx, AddBankCardActivity.class));
    }

    /**
     * Shows a loading dialog, and both callbacks cancel it. Results are appended to list, so
     * callers clear list first.
     */
    public void getBankList(String token) {

        Common.Loading(ctx, Common.getStringById(R.string.loading));

        RequestParams requestParams = new RequestParams();
        // The user id is read from SPUtil on each call.
        requestParams.put("userId", SPUtil.getLong(SysParam.USERID));

        HTTPSHelper.post(SysParam.getBankList, token, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Common.cancelLoading();
                String result = new String(responseBody);
                JSONObject jsonResulte;
                try {
                    jsonResulte = new JSONObject(result);
                    String resultFinal = jsonResulte.getString("obj");
                    // "obj" is a JSON string that holds the card array, so it is parsed again.
                    JSONArray j = new JSONArray(resultFinal);
                    for (int i = 0; i < j.length(); i++) {
                        JSONObject json = (JSONObject) j.get(i);
                        BankCardInfo info = new BankCardInfo();
                        info.setCardId(json.getLong("cardId"));
                        info.setCardName(json.getString("cardName"));
                        info.setCardNo(json.getString("cardNo"));
                        info.setCardFrom(json.getString("cardFrom"));
                        list.add(info);
                    }
                    // With at least one card the add button is hidden, and a fresh adapter and
                    // item listener are attached on every load.
                    if (list.size() > 0) {
                        btnAddBankCard.setVisibility(View.GONE);
                        adapter = new BankAdapter();
                        lv_bankCard.setAdapter(adapter);
                        lv_bankCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                                builder.setTitle("确定要解绑银行卡吗？").setIcon(android.R.drawable.ic_dialog_info)
                                        .setNegativeButton("取消", null);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // list is read when the user confirms, so the position
                                        // refers to the data from the most recent load.
                                        BankCardInfo info = list.get(position);
                                        removeBank(info.getCardId(), SPUtil.getString(SysParam.TOKEN));
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        });
                    } else {
                        // Example: after the last card is unbound, removeBank clears list and
                        // reloads, and the empty reply lands here. notifyDataSetChanged on the
                        // adapter still attached from the earlier load drops the row, and the add
                        // button reappears.
                        btnAddBankCard.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        Common.showToast("没有银行卡！", true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Cancelled before branching so the dialog closes on every failure path, including
                // the ones that show nothing else.
                Common.cancelLoading();
                if (statusCode == 400) {
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        int resultCodeFromJsonObj = obj.getInt("code");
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

    /**
     * Unlike getBankList it shows no loading dialog. Its token comes from the caller, which reads
     * it from SPUtil.
     */
    public void removeBank(long cardId, String token) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", SPUtil.getLong(SysParam.USERID));
        requestParams.put("cardId", cardId);

        HTTPSHelper.post(SysParam.removeBank, token, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Common.showLongToast(Common.getStringById(R.string.remove_success));
                // Cleared before the reload because getBankList appends; without this the
                // remaining cards would appear twice.
                list.clear();
                getBankList(SPUtil.getString(SysParam.TOKEN));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (statusCode == 400) {
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        int resultCodeFromJsonObj = obj.getInt("code");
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

    /**
     * Reads the outer list directly, so its count follows that list once it is notified or
     * reattached.
     */
    class BankAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position and is not the card's cardId.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The first inflate stores both TextViews in the row's tag, and recycled rows take
            // them back from the tag instead of looking them up again.
            ViewCache vh = null;
            BankCardInfo info = list.get(position);
            if (convertView == null) {
                // Inflated without a parent, which is why the InflateParams lint warning is
                // suppressed.
                convertView = inflater.inflate(R.layout.item_bank_card, null);
                TextView name = (TextView) convertView.findViewById(R.id.tv_bankName);
                TextView NO = (TextView) convertView.findViewById(R.id.tv_bankNo);
                vh = new ViewCache();
                vh.name = name;
                vh.no = NO;
                convertView.setTag(vh);
            } else {
                vh = (ViewCache) convertView.getTag();
            }
            TextView name = vh.name;
            TextView no = vh.no;
            // The tv_bankName view shows cardFrom, while cardName is loaded but not displayed.
            name.setText(info.getCardFrom());
            no.setText(info.getCardNo());
            return convertView;
        }
    }

    /**
     * Holder for one row's two TextViews, kept in the row view's tag.
     */
    public final class ViewCache {
        public TextView name;
        public TextView no;
    }

    /**
     * Runs after onCreate and on every return to this screen, for example from
     * AddBankCardActivity, so a newly added or removed card shows up. list is cleared first to
     * avoid duplicates, and the request completes after this method returns.
     */
    @Override
    protected void onResume() {
        list.clear();
        getBankList(SPUtil.getString(SysParam.TOKEN));
        super.onResume();
    }
}
