/*
 * Collects a prescription name, advice, copy count and a list of drugs with weights, then submits
 * them and hands the new product id back to the caller. The add button checks one drug entry and
 * appends it to a list that is shared with a DrugAdapter. The adapter's delete button calls back
 * into operation to remove a row. On confirm, the fields are checked and the drug names and
 * weights are joined into two '#'-separated strings for MakePrescriptionService. A success reply
 * with request flag 0 returns productId through setResult and closes the screen.
 */
package com.weltemex.onecard_backstage.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.weltemex.onecard_backstage.R;
import com.weltemex.onecard_backstage.bean.DrugInfo;
import com.weltemex.onecard_backstage.net.service.MakePrescriptionService;
import com.weltemex.onecard_backstage.ui.adapter.DrugAdapter;
import com.weltemex.onecard_backstage.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 开药方
 */
public class PrescribeActivity extends BaseActivity implements DrugAdapter.OperationCallback {
	private EditText prescirbeNameEdt, drugNameEdt, drugWeightEdt, adviceEdt,
			prescribeCountEdt;
	private Button addBtn, confirmBtn;
	private ListView prescribeLst;
	private DrugAdapter adapter;
	/**
	 * Holds the same list instance that the DrugAdapter holds, so every change here must be
	 * followed by adapter.notifyDataSetChanged() for the list view to show it.
	 */
	private List<DrugInfo> drugInfos;
	/**
	 * Hold the '#'-joined drug names and weights that are built on each confirm tap and sent to
	 * the server.
	 */
	private String nameStr = "", weightStr = "";
	/**
	 * Comes from the launching intent's "userId" extra and is passed unchanged as the first
	 * request argument; getStringExtra gives null if that extra is absent.
	 */
	private String userId = "";
	private String productId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prescribe_layout);
		initView();
	}

	private void initView() {
		userId = getIntent().getStringExtra("userId");
		setTitleLeftBtn("开药方");
		prescirbeNameEdt = (EditText) findViewById(R.id.prescription_edt);
		drugNameEdt = (EditText) findViewById(R.id.drug_name_edt);
		drugWeightEdt = (EditText) findViewById(R.id.drug_weight_edt);
		prescribeCountEdt = (EditText) findViewById(R.id.prescription_count_edt);
		adviceEdt = (EditText) findViewById(R.id.advice_edt);
		addBtn = (Button) findViewById(R.id.add_btn);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		prescribeLst = (ListView) findViewById(R.id.prescription_lst);
		addBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		drugInfos = new ArrayList<DrugInfo>();
		adapter = new DrugAdapter(this, drugInfos);
		prescribeLst.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onJsonResponse(Map<String, Object> content) {
		super.onJsonResponse(content);
		// Flag 0 is the one passed to sendRequest on confirm, so case 0 is the reply to the
		// prescription request; the value must be an Integer for the cast to succeed.
		int reqFlag = (Integer) content.get("reqFlag");
		switch (reqFlag) {
		case 0:
			// The server's productId is returned to the calling screen as the "productId" extra
			// with RESULT_OK before this screen finishes.
			productId = content.get("productId").toString();
			Toast.makeText(this, "开药方成功", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("productId", productId);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onErrorResponse(Map<String, Object> content) {
		super.onErrorResponse(content);
	}

	@Override
	public void exceptionCallBack(Exception e, int reqFlag) {
		super.exceptionCallBack(e, reqFlag);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {
		case R.id.add_btn:
			if (StringUtils.isEmpty(drugNameEdt.getText().toString())
					|| StringUtils.isEmpty(drugWeightEdt.getText().toString())) {
				Toast.makeText(PrescribeActivity.this, "药品名或重量不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			// '#' is the separator used when the drugs are joined on confirm, so a '#' inside a
			// name or weight would shift the pairing of names and weights on the server side.
			if (drugNameEdt.getText().toString().contains("#")) {
				Toast.makeText(PrescribeActivity.this, "药品名中不能含有#",
						Toast.LENGTH_LONG).show();
				return;

			}
			if (drugWeightEdt.getText().toString().contains("#")) {
				Toast.makeText(PrescribeActivity.this, "药品重量中不能含有#",
						Toast.LENGTH_LONG).show();
				return;

			}
			// Each valid entry is appended to the end of the list, and the inputs are cleared so
			// the next drug can be typed.
			DrugInfo drugInfo = new DrugInfo();
			drugInfo.setDrugName(drugNameEdt.getText().toString());
			drugInfo.setDrugWeight(drugWeightEdt.getText().toString());
			drugInfos.add(drugInfo);
			adapter.notifyDataSetChanged();
			drugNameEdt.setText("");
			drugWeightEdt.setText("");
			break;
		case R.id.confirm_btn:
			if (StringUtils.isEmpty(prescirbeNameEdt.getText().toString())) {
				Toast.makeText(PrescribeActivity.this, "药方名称不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			// At least one drug must have been added with the add button; the current text in the
			// drug inputs does not count.
			if (drugInfos.size() <= 0) {
				Toast.makeText(PrescribeActivity.this, "药品不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (StringUtils.isEmpty(adviceEdt.getText().toString())) {
				Toast.makeText(PrescribeActivity.this, "服用建议不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (StringUtils.isEmpty(prescribeCountEdt.getText().toString())) {
				Toast.makeText(PrescribeActivity.this, "药方份数不能为空",
						Toast.LENGTH_LONG).show();
				return;
			}
			// 药品名和重量分别以#拼接
			nameStr = "";
			// Both strings are reset here because they are fields; without this, a second confirm
			// after an earlier attempt would append onto the old value.
			weightStr = "";
			// The separator goes after every drug except the last, so names and weights stay
			// paired by index; for drugs A 10 and B 5 this gives nameStr "A#B" and weightStr
			// "10#5".
			for (int i = 0; i < drugInfos.size(); i++) {
				if (i != drugInfos.size() - 1) {
					nameStr += drugInfos.get(i).getDrugName() + "#";
					weightStr += drugInfos.get(i).getDrugWeight() + "#";
				} else {
					nameStr += drugInfos.get(i).getDrugName();
					weightStr += drugInfos.get(i).getDrugWeight();
				}
			}
			// Request flag 0 ties the reply to case 0 in onJsonResponse; the arguments are sent as
			// user id, prescription name, advice, names, weights and copy count.
			sendRequest(new MakePrescriptionService(), 0, userId, prescirbeNameEdt
					.getText().toString(), adviceEdt.getText().toString(),
					nameStr, weightStr,
					prescribeCountEdt.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void operation(int position) {
		// Called by DrugAdapter's delete button with the tapped row's index; the rows after it
		// move up by one.
		drugInfos.remove(position);
		adapter.notifyDataSetChanged();
	}
}
