/*
 * Scans a supplier delivery QR code, looks up its inspection lots in SAP and then in LIMS, shows
 * them as a list, and lets the user either reverse a lot or go on to SendActivity. Each network
 * call runs on a new thread that posts a hand-built SOAP envelope through HttpPostUtils and passes
 * the raw reply string to one of the Handler fields, whose handleMessage runs on the main thread
 * and updates the screen. The usual chain is scan, queryDelivery, getBatchDatas, sapLotHandler,
 * one getBatchDatasFromMESByLot call per SAP lot, and then limsLotHandler, which rebuilds the list
 * each time a reply arrives. State is shared through static fields such as mapSAP, mapMES,
 * PRUEFLOS, deliveryCode and the list adapter, so the order in which replies arrive decides what
 * the list and later screens see.
 */
package com.example.com.yanghe;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.com.yhscan.dao.InspectLotDao;
import com.example.com.yhscan.dao.InspectLotManger;
import com.example.com.yhscan.entity.SAP_INSPECT_LOT;
import com.example.com.yhscan.util.HttpPostUtils;
import com.example.com.yhscan.util.StringUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;

public class ScanActivity1 extends AppCompatActivity implements IParamters {

	private int RESULT_CODE_SCAN = 111;
	/**
	 * Padded delivery code used for the SAP query, for the refresh after a reversal and as the
	 * code2 key when a local row is deleted; sapLotHandler overwrites it with deliveryCodeOld when
	 * it retries.
	 */
	public static String deliveryCode = "";
	/**
	 * The code exactly as scanned, kept so that sapLotHandler can retry once with the unpadded
	 * form when the padded form returns no lots.
	 */
	public static String deliveryCodeOld = "";
	/**
	 * The first underscore-separated segment of the last code passed to getBatchDatas.
	 */
	public static String SupplierID;
	
	public static ListView listView;
	
	/**
	 * Static, and replaced with a new ArrayAdapter on every refresh rather than changed in place,
	 * so every refresh also calls listView.setAdapter again.
	 */
	private static ArrayAdapter adapter;
	/**
	 * Labels currently shown. Handlers size it to the number of SAP lots and then trim it with
	 * Arrays.copyOf to the entries that actually received a label.
	 */
	public static Object[] objData;
	// 定义正则表达式
	static final String deliveryReg = "^\\d*_\\d*_\\d*_\\d*$";

	private InspectLotManger inspectLotManger;
	
	public static String carNum;
	// 批次状态数据
	private String BATCH_STATE = "X";

	/**
	 * Maps each displayed label back to its SAP lot number. onItemClick depends on labels being
	 * unique, which limsLotHandler enforces by adding a suffix when two labels clash.
	 */
	private Map<String, String> listMap = new HashMap<String, String>();

	/**
	 * The CODE value in a WRITE_LOT reply that writeLotHandler treats as success.
	 */
	private String CODE_SUCCESS = "200";
	
	/**
	 * scanDeliveryCode tests whether this string contains Build.MODEL, so any model string that is
	 * a substring of it, such as "i6300", also takes the PDA text-entry path.
	 */
	public String phoneMoudles = "i6300A";
	
	/**
	 * 创建界面并初始化控件
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_1);
		// Runs after setContentView because initView looks up views in that layout.
		initView();
	}
	
	// 初始化控件
	public void initView(){
		// 获取本地连接
		this.inspectLotManger = InspectLotManger.getInstance(this);
		// Static, so the handlers and the click listener all reach the same list view.
		listView = (ListView) findViewById(R.id.producrCodeList);
		// The list starts empty until an SAP reply and a LIMS reply have both been handled.
		objData = new Object[0];
		adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1, objData);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		// A tap resolves the label to a lot, checks the LIMS decision, and then either offers a
		// reversal or opens SendActivity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// The label text is the key into listMap, which is why labels have to be unique.
				String listData = listView.getItemAtPosition(arg2).toString();
				 // Stores the chosen lot in the static PRUEFLOS, which the reversal dialog and the
				 // delete in writeLotHandler both read later.
				 PRUEFLOS= listMap.get(listData);
				 
				 SAP_INSPECT_LOT inspectLot = mapSAP.get(PRUEFLOS);
				 
				 // No SAP entry means mapSAP no longer matches the labels on screen, for example
				 // after a newer SAP reply replaced it. The list is cleared and the user has to
				 // scan again.
				 if(inspectLot == null){
					 Toast.makeText(ScanActivity1.this, "请重新扫描二维码! ", Toast.LENGTH_LONG).show();
					 
					 objData = new Object[0];
					 adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1, objData);
					 listView.setAdapter(adapter);
					 adapter.notifyDataSetChanged();
					 
					 return;
				 }
				 
				 String stat34 = inspectLot.getSTAT34();
				 
				 // The LIMS entry for the same lot supplies the storage flag and the decision name
				 // that gate the next steps.
				 String storage = mapMES.get(PRUEFLOS).getStorage();
				 String lotName = mapMES.get(PRUEFLOS).getLOTNAME();
				 
				 // A lot with no decision name cannot be stocked, so the flow stops here.
				 if(StringUtil.isNull(lotName)){
					 showExitDialog("提示", "无法入库缺少决策信息!");
					 return;
				 }
				 
				 // Compares against the literal text "false" sent by LIMS. Any other value,
				 // including an empty one, lets the flow continue.
				 if("false".equals(storage)){
					 showExitDialog("提示", "该决策无法入库!");
					 return;
				 }
				 
				 // An STAT34 value equal to BATCH_STATE marks a lot that can be reversed, so the
				 // reversal dialog is shown; any other value opens SendActivity instead.
				 if(StringUtil.isNotNull(stat34) && BATCH_STATE.equals(stat34)){
					// 检验批冲销
					final View cancelTimeView = getLayoutInflater().inflate(R.layout.cancel_time, null);
					// Held in fields because the date picker listener and the confirm button run
					// later and need the same views.
					timeView = cancelTimeView.findViewById(R.id.cancel_time);
					cancelDate = (EditText) cancelTimeView.findViewById(R.id.cancel_date);
					// Fills the field with the default posting date from initCancelDate and locks
					// it against typing.
					initTime(cancelDate);
					timeView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The picker opens on today's date from a Locale.CHINA calendar, not
							// on the value already in the field.
							Calendar cal = Calendar.getInstance(Locale.CHINA);
							int nowYear = cal.get(Calendar.YEAR);
							int nowMonth = cal.get(Calendar.MONTH);
							int nowDay = cal.get(Calendar.DAY_OF_MONTH);
							new DatePickerDialog(ScanActivity1.this, new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
									// DatePicker months start at zero, so one is added and both
									// parts are zero-padded. For example, monthOfYear 2 becomes
									// "03" and dayOfMonth 5 becomes "05", which gives the same
									// yyyy-MM-dd form that initCancelDate produces.
									String monthText = (monthOfYear + 1) < 10 ? "0" + (monthOfYear + 1)
											: String.valueOf(monthOfYear + 1);
									String dayText = dayOfMonth < 10 ? "0" + dayOfMonth
											: String.valueOf(dayOfMonth);
									String date = year + "-" + monthText + "-" + dayText;
									// The text is written between enable and disable, so the field
									// is read-only again afterwards and the picker remains the
									// only way to change it.
									cancelDate.setEnabled(true);
									cancelDate.setText(date);
									cancelDate.setEnabled(false);
								}
							}, nowYear, nowMonth, nowDay).show();
							}

					});

					// 创建一个Build对象，设置图标、标题、内容，并且设置一个按钮
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanActivity1.this);
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle("提示");
					builder.setMessage("确定冲销该检验批信息吗?");
					builder.setCancelable(true);
					// The date view sits inside the confirmation dialog, so the user sees and can
					// change the posting date before confirming.
					builder.setView(cancelTimeView);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// Reads the date when the user confirms, so any change made with the
							// picker is included.
							String nowTime = cancelDate.getText().toString();

							// PRUEFLOS is read when the user confirms, so it is the lot that was
							// tapped last.
							cancelBatch(nowTime, PRUEFLOS);

						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				} else {
					// Any lot that is not marked for reversal goes straight to SendActivity.
					Intent i = new Intent(ScanActivity1.this, SendActivity.class);
					startActivity(i);
				}
			}
		});
		
	}
	
	// 报损
	public void setLoss(View view){
		// setLoss and setLgort differ only in the value written to setLossLgort before
		// LossActivity is started.
		setLossLgort = "LOSS";
		Intent i = new Intent(ScanActivity1.this, LossActivity.class);
		startActivity(i);
	}
	
	// 库存地点
	public void setLgort(View view){
		setLossLgort = "LGORT";
		Intent i = new Intent(ScanActivity1.this, LossActivity.class);
		startActivity(i);
	}

	// 扫描二维码，获取送货码
	public void scanDeliveryCode(View view) {
		
		String model = Build.MODEL;
		// The PDA branch takes the scan as typed text in a dialog; every other device opens the
		// camera scanner.
		if(phoneMoudles.contains(model)){

			final View cancelTimeView = getLayoutInflater().inflate(R.layout.scan_pda, null);
			scanPDAText = (EditText) cancelTimeView.findViewById(R.id.scan_pda_text);

			builderPDA = new AlertDialog.Builder(ScanActivity1.this);
			builderPDA.setIcon(android.R.drawable.ic_dialog_info);
			builderPDA.setTitle("提示");
			builderPDA.setCancelable(true);
			builderPDA.setView(cancelTimeView);
			// The buttons only close the dialog. The scan itself is handled by the editor action
			// listener below.
			builderPDA.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			});
			builderPDA.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// The shown dialog is kept so that the editor listener can dismiss it after a valid
			// scan.
			showDialog = builderPDA.show();
			// The scan key fills the field and fires an editor action, and each action reads the
			// field as one complete scan.
			scanPDAText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int i,KeyEvent keyEvent) {
					
					String text = textView.getText().toString().trim();
					
					scanPDAText.setHint("请按PDA扫描键扫描二维码");
					// A valid code starts the query and closes the dialog. An invalid code clears
					// the field and shows a warning but keeps the dialog open for another try.
					if (text.matches(deliveryReg)){
						queryDelivery(text);
						scanPDAText.setText("");
						showDialog.dismiss();
					} else {
						scanPDAText.setText("");
						showExitDialog("提示", "该二维码不是送货码,请重新扫描!");
					}

					// Returning false leaves the action to the default handling.
					return false;
				}

			});
		} else {
			
			// Camera path. The result comes back through onActivityResult.
			IntentIntegrator integrator = new IntentIntegrator(ScanActivity1.this);
			integrator.setCaptureActivity(ScanActivity.class);
			integrator.setPrompt("请扫描");

			// Uses camera 0, turns the beep off and asks the scanner to keep the barcode image.
			integrator.setCameraId(0);
			integrator.setBeepEnabled(false);
			integrator.setBarcodeImageEnabled(true);
			integrator.initiateScan();
		}
		
	}
	
	/**
	 * Set each time a reversal dialog is built, and read by that dialog's listeners.
	 */
	public EditText cancelDate;
	public View timeView;
	
	// 初始化时间
	public void initTime(EditText cancelDate) {
		String date = initCancelDate();
		cancelDate.setText(date);
		cancelDate.setEnabled(false);
	}

	// 设置冲销日期，如果是月最后一天，设置为下月一号
	public String initCancelDate() {
		// Returns today as yyyy-MM-dd, or tomorrow when today is the last day of the month. For
		// example, in a 30-day month the 30th gives the 1st of the next month.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// 获取当月最后一天
		Calendar ca = Calendar.getInstance();
		// 当月最后一天
		ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
		// getActualMaximum takes account of the current month's length, including February in leap
		// years.
		String last = format.format(ca.getTime());
		// 初始化本地日期
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		String nowTime = format.format(cal.getTime());
		// Both dates use the same format, so comparing the strings is the same as comparing the
		// calendar days.
		if (last.equals(nowTime)) {
			// Adding one day moves into the next month, and into the next year after the last day
			// of December.
			cal.add(Calendar.DATE, 1);
			nowTime = format.format(cal.getTime());
		}

		return nowTime;
	}

	public AlertDialog.Builder builderPDA;
	public AlertDialog showDialog;
	public EditText scanPDAText;

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// parseActivityResult returns null for request codes that did not come from
		// IntentIntegrator, so unrelated results leave here.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// 取消扫描时没有结果
		if (result == null || result.getContents() == null) {
			return;
		}
		String resultData = result.getContents().trim();

		if (StringUtil.isNull(resultData)) {
			return;
		}

		Log.i("----delivery--->", "====" + resultData);

		// Rejects anything that is not four digit groups joined by underscores, for example
		// "12_345_6_7".
		if (!resultData.matches(deliveryReg)) {
			showExitDialog("提示", "该二维码不是送货码,请重新扫描!");
			return;
		}

		queryDelivery(resultData);
	}

	// 扫到的送货码: 记下原码, 物料号补零后查询检验批
	private void queryDelivery(String code) {
		// For example, scanning "12_345_6_7" stores it here and stores "12_000000000000000345_6_7"
		// in deliveryCode.
		deliveryCodeOld = code;
		deliveryCode = formatCode(code);

		if (StringUtil.isNotNull(deliveryCode)) {
			getBatchDatas(deliveryCode);
			// Set after the request thread has started. This is still before the reply is handled,
			// because sapLotHandler runs on the main thread only after this method returns. A
			// value of 1 allows the one-time unpadded retry.
			get_lot_time = 1;
		}
	}
	
	private void showExitDialog(String title, String msg) {
        // One OK button with no listener, so the dialog only informs the user and then closes.
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}
	
	/**
	 * Posts the reversal for one lot and posting date to the SAP service. cancelHandler handles
	 * the reply and then refreshes the lot list.
	 */
	public void cancelBatch(final String IM_BUDAT, final String IM_PRUEFLOS) {

		new Thread(){
			public void run(){
				String url = "http://mes.example/MesService/SapService.asmx";
				final String soapAction = "http://tempuri.org/ZFM_MES_INSPECT_INSTOCK_CANL";
				// A new uppercase UUID is created for every call, so each reversal request carries
				// its own request id.
				String IM_REQID = UUID.randomUUID().toString().toUpperCase();
				// 请求数据字符串组装
				String requestDatasCancel = setRequestDatasCancel(IM_BUDAT, IM_PRUEFLOS, IM_REQID);
				
				// The SOAPAction header names the remote operation and must match the operation
				// element inside the envelope.
				HashMap<String, String> propertyMap = new HashMap<String, String>();
				propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
				propertyMap.put("SOAPAction", soapAction);

				// Blocking network call, which is why it runs on this worker thread. cancelHandler
				// treats an empty reply as a failure.
				String info = HttpPostUtils.submitPostData(url, requestDatasCancel, propertyMap);
				
				// The reply string travels in message.obj to the handler on the main thread.
				Message message = Message.obtain();
				message.obj = info;
				cancelHandler.sendMessage(message);
			}
		}.start();

	}
	
	/**
	 * Is 1 while the first SAP query for a fresh scan is pending. sapLotHandler sets it back to 0,
	 * so the retry with the unpadded code happens at most once per scan.
	 */
	public static int get_lot_time = 0;
	
	/**
	 * Sends the SAP inspection-lot query for a delivery code, and sapLotHandler handles the reply.
	 */
	public void getBatchDatas(final String deliveryCode) {
		
		Log.i("-deliveryCod-", deliveryCode);
		
		// Computed on the calling thread before the request starts.
		SupplierID = deliveryCode.split("_")[0];
		
		new Thread(){
			public void run(){
				
				String requestDatas = setRequestDatas(deliveryCode);
				
				String url = "http://mes.example/MesService/SapService.asmx";
				final String soapAction  = "http://tempuri.org/ZFM_MES_GET_INSPECT_LOT";
					
				HashMap<String, String> propertyMap = new HashMap<String, String>();
				propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
				propertyMap.put("SOAPAction", soapAction);
		
				String info = HttpPostUtils.submitPostData(url, requestDatas, propertyMap);
				
				Message message = Message.obtain();
				message.obj = info;
				sapLotHandler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * Queries LIMS by the whole delivery code, and limsDeliveryHandler handles the reply.
	 */
	public void getBatchDatasFromMES(final String deliveryCode) {
		
		new Thread(){
			public void run(){
				
				 HashMap<String, String> propertyMap = new HashMap<String, String>();
				 
				 String url = "http://lims.example/LIMSWeb/LIMSWebService.asmx";
				 propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
				 propertyMap.put("SOAPAction", "http://tempuri.org/GET_INSPECT_LOT");
				 
				 String requestDatas = setRequestDatasFromMES(deliveryCode);
				 
				 String info = HttpPostUtils.submitPostData(url, requestDatas, propertyMap);
				
				Message message = Message.obtain();
				message.obj = info;
				limsDeliveryHandler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * Queries LIMS for one lot. sapLotHandler calls it once for each SAP lot, so several threads
	 * can run at once and their replies reach limsLotHandler in any order.
	 */
	public void getBatchDatasFromMESByLot(final String prueflos) {
		
		new Thread(){
			public void run(){
				
				 HashMap<String, String> propertyMap = new HashMap<String, String>();
				 
				 String url = "http://lims.example/LIMSWeb/LIMSWebService.asmx";
				 propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
				 propertyMap.put("SOAPAction", "http://tempuri.org/GET_INSPECT_LOT");
				 
				 String requestDatas = setRequestDatasFromMESByLot(prueflos);
				 
				 String info = HttpPostUtils.submitPostData(url, requestDatas, propertyMap);
				
				Message message = Message.obtain();
				message.obj = info;
				limsLotHandler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * Sends WRITE_LOT for one lot to LIMS, and writeLotHandler handles the reply.
	 */
	public void toMesInspectInstock(final String zmesjyp) {
		
		new Thread(){
			public void run(){
				
				 HashMap<String, String> propertyMap = new HashMap<String, String>();
				 
				 String url = "http://lims.example/LIMSWeb/LIMSWebService.asmx";
				 propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
				 propertyMap.put("SOAPAction", "http://tempuri.org/WRITE_LOT");
				 
				 String requestDatas = setRequestDatasMES(zmesjyp);
				 
				 String info = HttpPostUtils.submitPostData(url, requestDatas, propertyMap);
				
				Message message = Message.obtain();
				message.obj = info;
				writeLotHandler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * Maps lot number to SAP data. Each SAP reply replaces the whole map, and the list and the
	 * click listener read it.
	 */
	public static Map<String, SAP_INSPECT_LOT> mapSAP;
	
	@SuppressLint("HandlerLeak") 
	public Handler sapLotHandler = new Handler() {
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			String EX_MESSAGE = "";
			
			// Both are reset before parsing, so a reply that fails to parse leaves no lots from
			// the previous scan.
			mapSAP = new HashMap<String, SAP_INSPECT_LOT>();
			carNum = "";

			Log.i("提示", "-----===返回结果SAP===------"+result);
			if(StringUtil.isNotNull(result)){
				try {
					//获得dom解析工厂（工作的作用是用于创建具体的解析器）
					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					//2.获得具体的dom解析器
					DocumentBuilder builder = factory.newDocumentBuilder();
					//3.解析一个xml文档，获得Document对象（根节点）
					
					InputStream is = new ByteArrayInputStream(result.getBytes());
					
					Document document = builder.parse(is);
					Element element = document.getDocumentElement();
					
					// Only the first EX_MESSAGE element is read, and its text is shown as a toast
					// later.
					NodeList messageNodes = element.getElementsByTagName("EX_MESSAGE");
					if(messageNodes!=null) {
						Element EX_MESSAGE_EL = (Element) messageNodes.item(0);
						if (EX_MESSAGE_EL != null) {
							Node firstChild_Message = EX_MESSAGE_EL.getFirstChild();
							if (firstChild_Message != null) {
								EX_MESSAGE = firstChild_Message.getNodeValue();
							}
						}
					}
					
					// 获取检验批集合
					NodeList lotNodes = element.getElementsByTagName("ET_LOT_QALS");
					int nodes = lotNodes.getLength();
					if(nodes > 0){
						// Only the first ET_LOT_QALS table is read; any later tables are ignored.
						Element ET_LOT_QALS = (Element) lotNodes.item(0);
						
						// 获取检验批条目集合
						NodeList itemNode = ET_LOT_QALS.getElementsByTagName("item");
						for (int j = 0; j < itemNode.getLength(); j++) {
							
							SAP_INSPECT_LOT lotItem = new SAP_INSPECT_LOT();
							
							String STATUSTEXT = "";
							
							Element itemElement = (Element) itemNode.item(j); // 获取第j个item节点
							
							
							String prueflos = "";
							
							NodeList childNodes = itemElement.getChildNodes();
							for (int i = 0; i < childNodes.getLength(); i++) {
								// Whitespace text between elements is skipped, so only named child
								// elements are matched.
								if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
								
									if ("PRUEFLOS".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											prueflos = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setPRUEFLOS(prueflos);
										}
									}
									
									if ("CHECKMSG".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String CHECKMSG = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setCHECKMSG(CHECKMSG);
										}
									}
									
									if ("ActualInspector".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String ActualInspector = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setActualInspector(ActualInspector);
										}
									}
									
									if ("WERK".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String WERK = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setWERK(WERK);
										}
									}
									
									if ("LOSMENGE".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String LOSMENGE = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setLOSMENGE(LOSMENGE);
										}
									}
									
									if ("DestoryCount".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String DestoryCount = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setDestoryCount(DestoryCount);
										}
									}
									
									if ("MENGENEINH".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String MENGENEINH = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setMENGENEINH(MENGENEINH);
										}
									}
									
									if ("LAGORTVORG".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String LAGORTVORG = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setLAGORTVORG(LAGORTVORG);
										}
										
									}
									
									if("FRBNR".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null){
											String FRBNR = childNodes.item(i).getFirstChild().getNodeValue();
											// FRBNR goes into the static carNum and not into the
											// lot, so the value from the last item that has one
											// wins.
											carNum = FRBNR;
										}
									}
									
									if ("STAT34".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String STAT34 = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setSTAT34(STAT34);
										}
									}
									
									if ("STAT35".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String STAT35 = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setSTAT35(STAT35);
										}
									}
									
									if ("BUDAT".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											String BUDAT = childNodes.item(i).getFirstChild().getNodeValue();
											lotItem.setBUDAT(BUDAT);
										}
									}
									
									if ("STATUSTEXT".equals(childNodes.item(i).getNodeName())) {
										Node firstChild = childNodes.item(i).getFirstChild();
										if(firstChild!=null) {
											// STATUSTEXT is not stored on the lot. It is used only
											// for the filter below.
											STATUSTEXT = childNodes.item(i).getFirstChild().getNodeValue();
										}
									}
								}
							}
							// Keeps items whose status text is empty or does not contain "LTCA". A
							// repeated lot number replaces the earlier item.
							if(!StringUtil.isNotNull(STATUSTEXT) || !STATUSTEXT.contains("LTCA")){
								mapSAP.put(prueflos,lotItem);
							}
						}
					} else {
						// No lot table came back. On the first reply for a scan, the query is sent
						// again with the unpadded code. Because get_lot_time is set to 0 straight
						// after, an empty reply to that retry clears the list and shows the
						// message.
						if(get_lot_time == 1){
							
							deliveryCode = deliveryCodeOld;
							getBatchDatas(deliveryCode);
							
						} else {
							objData = new Object[0];
							adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1, objData);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							showExitDialog("提示", "sap没有检验批信息!");
						}
						
						get_lot_time = 0;
						return;
					}
					
					// The SAP message is shown even when lots were found.
					if(StringUtil.isNotNull(EX_MESSAGE)){
						Toast.makeText(ScanActivity1.this, EX_MESSAGE, Toast.LENGTH_LONG).show();
					}
					
					TextView carNumText = (TextView) findViewById(R.id.carNum);
					// The car number is shown even when it is empty, because it was reset before
					// parsing.
					carNumText.setText(carNum);
					
					if(mapSAP.size() > 0){
						
						Set<String> prueflos_S = mapSAP.keySet();
						
						for (String pruef : prueflos_S) {
							// Each LIMS reply rebuilds the list from every SAP lot, so rows appear
							// one by one as replies arrive.
							getBatchDatasFromMESByLot(pruef);
						}
						
					}  else if(get_lot_time == 1){
						
						// All items were filtered out, so the same one-time unpadded retry as
						// above applies.
						deliveryCode = deliveryCodeOld;
						getBatchDatas(deliveryCode);
						
					} else {
						// Both attempts are used up, so the list is cleared before the message is
						// shown.
						objData = new Object[0];
						adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1, objData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						showExitDialog("提示", "sap没有检验批信息!");
					}
					
					// Once this reply is handled, later replies for this scan cannot trigger a
					// retry.
					get_lot_time = 0;
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse failure leaves mapSAP empty and only shows the dialog.
					showExitDialog("提示", "获取检验批次信息失败!");
				}
				
			} else {
				showExitDialog("提示", "获取检验批次信息失败!");
			}
			
		}
	};
	
	/**
	 * The lot chosen in the list. The reversal confirm and the delete in writeLotHandler read it.
	 */
	public static String PRUEFLOS = "";
	
	/**
	 * Maps lot number to LIMS data. limsDeliveryHandler replaces the whole map, while
	 * limsLotHandler only adds or overwrites entries.
	 */
	public static Map<String, SAP_INSPECT_LOT> mapMES = new HashMap<String, SAP_INSPECT_LOT>();
	
	/**
	 * The last PRUEFLOS text read by limsDeliveryHandler. Each ET_LOT_QALS block is stored under
	 * it when the block's end tag is reached.
	 */
	public static String PRUEFLOS_mapMES_KEY = "";
	
	@SuppressLint("HandlerLeak")
	public Handler limsDeliveryHandler = new Handler() {
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			mapMES = new HashMap<String, SAP_INSPECT_LOT>();
			
			SAP_INSPECT_LOT lotItem = null;

			if(StringUtil.isNotNull(result)){
				try {
					//获得pull解析器对象
					XmlPullParser pullParser = Xml.newPullParser();
			 		//指定解析的文件和编码格式

					InputStream is = new ByteArrayInputStream(result.getBytes());
					pullParser.setInput(is, "UTF-8");
					//获得事件类型
					int eventType = pullParser.getEventType();
					while(eventType != XmlPullParser.END_DOCUMENT)
					{
						switch(eventType){
							case XmlPullParser.START_TAG:
								String name = pullParser.getName();
								if("ET_LOT_QALS".equals(name)){
									// A new lot object starts at each ET_LOT_QALS start tag, and
									// the tags that follow fill it until the end tag.
									lotItem = new SAP_INSPECT_LOT();
								} else if("PRUEFLOS".equals(name)){
									PRUEFLOS_mapMES_KEY = pullParser.nextText();
									lotItem.setPRUEFLOS(PRUEFLOS_mapMES_KEY);
								} else if("MESPRUEFLOS".equals(name)){
									String MESPRUEFLOS = pullParser.nextText();
									String[] MESPRUEFLOSs = MESPRUEFLOS.split(",");
									// Keeps only the last comma-separated entry. For example,
									// "A,B,C" stores "C".
									MESPRUEFLOS = MESPRUEFLOSs[MESPRUEFLOSs.length-1];
									lotItem.setZMESJYP(MESPRUEFLOS);
								} else if("CHECKMSG".equals(name)){
									String CHECKMSG = pullParser.nextText();
									lotItem.setCHECKMSG(CHECKMSG);
								} else if("ActualInspector".equals(name)){
									String ActualInspector = pullParser.nextText();
									lotItem.setActualInspector(ActualInspector);
								} else if("WERK".equals(name)){
									String WERK = pullParser.nextText();
									lotItem.setWERK(WERK);
								} else if("DestoryCount".equals(name)){
									String DestoryCount = pullParser.nextText();
									lotItem.setDestoryCount(DestoryCount);
								} else if("MENGENEINH".equals(name)){
									String MENGENEINH = pullParser.nextText();
									lotItem.setMENGENEINH(MENGENEINH);
								} else  if("MATNR".equals(name)){
									String MATNR = pullParser.nextText();
									lotItem.setPart_number(MATNR);
								} else  if("MATNRNAME".equals(name)){
									String MATNRNAME =  pullParser.nextText();
									lotItem.setPart_name(MATNRNAME);
								} else  if("LOSMENGE".equals(name)){
									String LOSMENGE =  pullParser.nextText();
									lotItem.setLOSMENGE(LOSMENGE);
								} else  if("LOTRESULT".equals(name)){
									String LOTRESULT =  pullParser.nextText();
									lotItem.setLOTRESULT(LOTRESULT);
								} else  if("LOTNAME".equals(name)){
									String LOTNAME =  pullParser.nextText();
									lotItem.setLOTNAME(LOTNAME);
								} else  if("Storage".equals(name)){
									String Storage =  pullParser.nextText();
									lotItem.setStorage(Storage);
								} 
								break;
							case XmlPullParser.END_TAG:
								String endName = pullParser.getName();
								if("ET_LOT_QALS".equals(endName)){
									// The finished block is stored when its end tag is reached,
									// under the key read inside that block.
									mapMES.put(PRUEFLOS_mapMES_KEY,lotItem);
								}
								break;
						}
						eventType = pullParser.next();
					}
					
					if(!mapSAP.isEmpty()){
						
						Log.i("---mapSAP->", mapSAP.toString());
						
						Set<String> batchs = mapSAP.keySet();
						
						// 初始化数据
						objData = new Object[batchs.size()];
						int i = 0;
						
						for (String batch : batchs) {
							
							SAP_INSPECT_LOT lot = mapMES.get(PRUEFLOS_mapMES_KEY);
							SAP_INSPECT_LOT lotSAP = mapSAP.get(batch);
							
							String part_name = lot.getPart_name();
							if (StringUtil.isNotNull(part_name)) {
								String listVO = lot.getPart_name() + "-" + lotSAP.getLOSMENGE() + "-" + lot.getLOTNAME();
								objData[i] = listVO;
								listMap.put(listVO, batch);
								i++;
							}
							
						}
						// Drops the unused tail left by SAP lots that got no label.
						objData = Arrays.copyOf(objData, i);
						
						adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1,objData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					} else {
						objData = new Object[0];
						adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1,objData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						showExitDialog("提示", "没有检验批信息!");
					}
				} catch (Exception e) {
					// Parse errors are only logged, and the list keeps its previous contents.
					e.printStackTrace();
				}
				
			} else {
				showExitDialog("提示", "获取检验批次信息失败!");
			}
			
		}
	};
	
	/**
	 * Set to "LOSS" or "LGORT" just before LossActivity is started.
	 */
	public static String setLossLgort = "";
	
	@SuppressLint("HandlerLeak")
	public Handler limsLotHandler = new Handler() {
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			
			SAP_INSPECT_LOT lotItem = null;

			Log.i("-mes_lot--", result);
			if(StringUtil.isNotNull(result)){
				try {
					//获得pull解析器对象
					XmlPullParser pullParser = Xml.newPullParser();
			 		//指定解析的文件和编码格式
					
					InputStream is = new ByteArrayInputStream(result.getBytes());
					pullParser.setInput(is, "UTF-8");
					//获得事件类型
					int eventType = pullParser.getEventType();
					// A local variable that hides the static PRUEFLOS, so parsing a reply never
					// changes the lot the user selected.
					String PRUEFLOS = "";
					
					while(eventType != XmlPullParser.END_DOCUMENT)
					{
						switch(eventType){
							case XmlPullParser.START_TAG:
								String name = pullParser.getName();
								if("ET_LOT_QALS".equals(name)){
									lotItem = new SAP_INSPECT_LOT();
								} else if("PRUEFLOS".equals(name)){
									// Logs the value from before this tag, that is, the previous
									// lot number.
									Log.i("------PRUEFLOS------", PRUEFLOS);
									String nextText_PRUEFLOS = pullParser.nextText();
									PRUEFLOS = nextText_PRUEFLOS;
									
									// Only non-empty texts reach the setters, so empty tags leave
									// the lot's fields untouched.
									if(StringUtil.isNotNull(nextText_PRUEFLOS)){
										lotItem.setPRUEFLOS(nextText_PRUEFLOS);
									}
								} else if("MESPRUEFLOS".equals(name)){
									String nextText_MESPRUEFLOS = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_MESPRUEFLOS)) {
										String[] MESPRUEFLOSs = nextText_MESPRUEFLOS.split(",");
										String MESPRUEFLOS = MESPRUEFLOSs[MESPRUEFLOSs.length - 1];
										lotItem.setZMESJYP(MESPRUEFLOS);
									}
								} else if("CHECKMSG".equals(name)){
									String nextText_CHECKMSG = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_CHECKMSG)) {
										lotItem.setCHECKMSG(nextText_CHECKMSG);
									}
								} else if("ActualInspector".equals(name)){
									String nextText_ActualInspector = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_ActualInspector)) {
										lotItem.setActualInspector(nextText_ActualInspector);
									}
								} else if("WERK".equals(name)){
									String nextText_WERK= pullParser.nextText();
									if(StringUtil.isNotNull(nextText_WERK)) {
										lotItem.setWERK(nextText_WERK);
									}
								} else if("DestoryCount".equals(name)){
									String nextText_DestoryCount = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_DestoryCount)) {
										lotItem.setDestoryCount(nextText_DestoryCount);
									}
								} else if("DefectInfo".equals(name)){
									String nextText_DefectInfo = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_DefectInfo)) {
										lotItem.setDefectInfo(nextText_DefectInfo);
									}
								} else if("MENGENEINH".equals(name)){
									String nextText_MENGENEINH = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_MENGENEINH)) {
										lotItem.setMENGENEINH(nextText_MENGENEINH);
									}
								} else  if("MATNR".equals(name)){
									String nextText_MATNR = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_MATNR)) {
										lotItem.setPart_number(nextText_MATNR);
									}
								} else  if("MATNRNAME".equals(name)){
									String nextText_MATNRNAME = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_MATNRNAME)) {
										lotItem.setPart_name(nextText_MATNRNAME);
									}
								} else  if("LOSMENGE".equals(name)){
									String nextText_LOSMENGE = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_LOSMENGE)) {
										lotItem.setLOSMENGE(nextText_LOSMENGE);
									}
								} else  if("LOTRESULT".equals(name)){
									String nextText_LOTRESULT = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_LOTRESULT)) {
										lotItem.setLOTRESULT(nextText_LOTRESULT);
									}
								} else  if("LOTNAME".equals(name)){
									String nextText_LOTNAME = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_LOTNAME)) {
										lotItem.setLOTNAME(nextText_LOTNAME);
									}
								} else  if("Storage".equals(name)){
									String nextText_Storage=  pullParser.nextText();
									if(StringUtil.isNotNull(nextText_Storage)) {
										lotItem.setStorage(nextText_Storage);
									}
								} else  if("CheckQuantity".equals(name)){
									String nextText_CheckQuantity = pullParser.nextText();
									if(StringUtil.isNotNull(nextText_CheckQuantity)) {
										lotItem.setCheckQuantity(nextText_CheckQuantity);
									}
								} 
								break;
							case XmlPullParser.END_TAG:
								String endName = pullParser.getName();
								if("ET_LOT_QALS".equals(endName)){
									// mapMES is not cleared first, so entries from earlier
									// replies, and from earlier scans, stay in it.
									mapMES.put(PRUEFLOS,lotItem);
								}
								break;
						}
						eventType = pullParser.next();
					}
					
					if(!mapSAP.isEmpty()){
						
						Set<String> batchs = mapSAP.keySet();
						
						// 初始化数据
						objData = new Object[batchs.size()];
						int i = 0;
						// Cleared so that labels from the previous rebuild cannot resolve to lots
						// after this one.
						listMap.clear();
						
						for (String batch : batchs) {
							
							Log.i("--sap--batch:", "batch----"+batch);
							
							// Lots whose LIMS reply has not arrived yet have no part name, so they
							// are left out until a later reply rebuilds the list.
							SAP_INSPECT_LOT lotMES = mapMES.get(batch);
							SAP_INSPECT_LOT lotSAP = mapSAP.get(batch);
							
							String part_name = lotMES == null ? null : lotMES.getPart_name();
							if (StringUtil.isNotNull(part_name)) {
								
								String lotName = lotMES.getLOTNAME();
								// When the decision name is empty or equals "未检", the label shows
								// CHECKMSG and the inspector instead. For example, "A" and "B"
								// give "A-B".
								if(StringUtil.isNull(lotName) || "未检".equals(lotName)){
									lotName = lotMES.getCHECKMSG() + "-" + lotMES.getActualInspector();
								} else {
									lotName = lotMES.getLOTNAME();
								}
								
								// Part name from LIMS, quantity from SAP and decision name. For
								// example, "Bottle", "100" and "Pass" give "Bottle-100-Pass".
								String listVO = lotMES.getPart_name() + "-" + lotSAP.getLOSMENGE() + "-" + lotName;
								// A label that is already taken gets the current row index added.
								// For example, a second "Bottle-100-Pass" at row 1 becomes
								// "Bottle-100-Pass(1)".
								if(listMap.get(listVO)!=null){
									listVO = listVO + "(" + i + ")";
								}
								
								objData[i] = listVO;
								listMap.put(listVO, batch);
								i++;
							}
							
						}
						// Trims the array to the i rows that actually received labels.
						objData = Arrays.copyOf(objData, i);
						
						adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1,objData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
					} else {
						objData = new Object[0];
						adapter = new ArrayAdapter<Object>(ScanActivity1.this, android.R.layout.simple_list_item_1,objData);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						showExitDialog("提示", "sap没有检验批信息!");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			} else {
				showExitDialog("提示", "获取检验批次信息失败!");
			}
			
		}
	};
	
	@SuppressLint("HandlerLeak") 
	public Handler cancelHandler = new Handler() {
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			String EX_MESSAGE = "";
			
			Log.i("提示", "-----===返回结果===------"+result);
			if(StringUtil.isNotNull(result)){
				try {
					//获得pull解析器对象
					XmlPullParser pullParser =Xml.newPullParser();
					
					InputStream is = new ByteArrayInputStream(result.getBytes());
					pullParser.setInput(is, "UTF-8");
					
					int eventType = pullParser.getEventType();
					while(eventType!=XmlPullParser.END_DOCUMENT){
						switch(eventType){
							case XmlPullParser.START_TAG:
								String name=pullParser.getName();
								// Only EX_MESSAGE is read from the reversal reply; every other tag
								// is skipped.
								if("EX_MESSAGE".equals(name)){
									EX_MESSAGE = pullParser.nextText();
								}
								break;
							case XmlPullParser.END_TAG: 
								pullParser.getName();
								break;
						}
						eventType=pullParser.next();
					}
					if(StringUtil.isNotNull(EX_MESSAGE)){
						Toast.makeText(ScanActivity1.this, EX_MESSAGE, Toast.LENGTH_LONG).show();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs whether or not parsing succeeded. It does not set get_lot_time, so this
				// refresh is not followed by an unpadded retry.
				if(StringUtil.isNotNull(deliveryCode)){
					getBatchDatas(deliveryCode);
				}
			} else {
				showExitDialog("提示", "冲销检验批次信息失败!");
			}
			
		}
	};
	
	@SuppressLint("HandlerLeak") 
	public Handler writeLotHandler = new Handler() {
		public void handleMessage(Message msg) {

			String result = (String) msg.obj;
			
			if(StringUtil.isNotNull(result)){
				String CODE = "";
				try {
					
					//获得pull解析器对象
					XmlPullParser pullParser =Xml.newPullParser();
					
					InputStream is = new ByteArrayInputStream(result.getBytes());
					pullParser.setInput(is, "UTF-8");
					
					int eventType = pullParser.getEventType();
					while(eventType!=XmlPullParser.END_DOCUMENT){
						switch(eventType){
							case XmlPullParser.START_TAG:
								String name=pullParser.getName();
								// Reads the text of every CODE element, so the last one in the
								// reply decides the result.
								if("CODE".equals(name)){
									CODE = pullParser.nextText();
								}
								break;
							case XmlPullParser.END_TAG: 
								pullParser.getName();
								break;
						}
						eventType=pullParser.next();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success requires exactly "200". A missing code or a parse failure shows the
				// retry message.
				if(StringUtil.isNotNull(CODE) && CODE_SUCCESS.equals(CODE)){
					Toast.makeText(ScanActivity1.this, "提交检验批次信息给MES成功!", Toast.LENGTH_LONG).show();
					// 处理完成，删除本地数据
					InspectLotDao inspectLotDao = inspectLotManger.getInspectLotDao();
					String deleteSql = "delete from  inspect_lot where code2 = ? and PRUEFLOS = ?";
					inspectLotDao.getWritableDatabase().execSQL(deleteSql, new Object[]{deliveryCode, PRUEFLOS});
					
				} else {
					showExitDialog("提示", "提交数据到MES失败,请稍后在提交!");
				}

			} else {
				showExitDialog("提示", "提交检验批次信息给MES失败!");
			}
			
		}
	};
	
	/**
	 * Builds the SAP query envelope: the full code goes into IM_CODE2 and the second segment into
	 * IM_MATERIAL. For example, "12_000000000000000345_6_7" sends material "000000000000000345".
	 */
	public static String setRequestDatas(String deliveryCode) {
		String datas = "";
		
		if(StringUtil.isNotNull(deliveryCode)){
			String[] split = deliveryCode.split("_");
			// After queryDelivery this is the 18-digit padded material number, and on the retry it
			// is the number as scanned.
			String Mnum = split[1];
			
			datas = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
					"   <soapenv:Header/>\n" +
					"   <soapenv:Body>\n" +
					"      <tem:ZFM_MES_GET_INSPECT_LOT>\n" +
					"         <!--Optional:-->\n" +
					"         <tem:search>\n" +
					"            <!--Optional:-->\n" +
					"            <IM_CODE2>"+deliveryCode+"</IM_CODE2>\n" +
					"            \n" +
					"            <IM_MATERIAL>"+Mnum+"</IM_MATERIAL>\n" +
					"         \n" +
					"         </tem:search>\n" +
					"      </tem:ZFM_MES_GET_INSPECT_LOT>\n" +
					"   </soapenv:Body>\n" +
					"</soapenv:Envelope>";
		}
		
		// A null or empty code returns an empty string, which is then posted as the request body.
		return datas;
	}
	
	/**
	 * Builds the WRITE_LOT envelope carrying one lot number in SAPPRUEFLOS, or an empty string
	 * when the lot number is empty.
	 */
	private String setRequestDatasMES(String zmesjyp) {
		String requestData = "";
		
		if(StringUtil.isNotNull(zmesjyp)){
			requestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
					"   <soapenv:Header/>\n" +
					"   <soapenv:Body>\n" +
					"      <tem:WRITE_LOT>\n" +
					"         <tem:SAPPRUEFLOS>"+zmesjyp+"</tem:SAPPRUEFLOS>\n" +
					"      </tem:WRITE_LOT>\n" +
					"   </soapenv:Body>\n" +
					"</soapenv:Envelope>";
		}
		
		return requestData;
	}
	
	// 设置请求数据
	public String setRequestDatasFromMES(String deliveryCode) {
		String datas = "";
		
		if(StringUtil.isNotNull(deliveryCode)){
			datas = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
					"   <soapenv:Header/>\n" +
					"   <soapenv:Body>\n" +
					"      <tem:GET_INSPECT_LOT>\n" +
					"         <!--Optional:-->\n" +
					"         <tem:CODE2>"+deliveryCode+"</tem:CODE2>\n" +
					"      </tem:GET_INSPECT_LOT>\n" +
					"   </soapenv:Body>\n" +
					"</soapenv:Envelope>";
		}
		return datas;
	}
	
	// 设置请求数据
	public String setRequestDatasFromMESByLot(String prueflos) {
		String datas = "";
		
		if(StringUtil.isNotNull(prueflos)){
			
			datas = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
					"   <soapenv:Header/>\n" +
					"   <soapenv:Body>\n" +
					"      <tem:GET_INSPECT_LOT>\n" +
					"         <!--Optional:-->\n" +
					"         <tem:PRUEFLOS>"+prueflos+"</tem:PRUEFLOS>\n" +
					"      </tem:GET_INSPECT_LOT>\n" +
					"   </soapenv:Body>\n" +
					"</soapenv:Envelope>";
		}
		return datas;
	}
	
	// 设置冲销请求数据
	public String setRequestDatasCancel(String IM_BUDAT, String IM_PRUEFLOS, String IM_REQID) {
		String datas = "";
		
		if(StringUtil.isNotNull(IM_BUDAT) && 
		   StringUtil.isNotNull(IM_PRUEFLOS) &&
		   StringUtil.isNotNull(IM_REQID)
		){
			datas = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n"
					+ "   <soapenv:Header/>\n" + "   <soapenv:Body>\n"  
					+"       <tem:ZFM_MES_INSPECT_INSTOCK_CANL>\n" 
					+"       <tem:search>\n" 
					+"         <IM_BUDAT>"+IM_BUDAT+"</IM_BUDAT>\n" 
					+"         <IM_PRUEFLOS>"+IM_PRUEFLOS+"</IM_PRUEFLOS>\n" 
					+"         <IM_REQID>"+IM_REQID+"</IM_REQID>\n"
					+"        </tem:search>\n" 
					+"      </tem:ZFM_MES_INSPECT_INSTOCK_CANL>\n"
					+ "   </soapenv:Body>\n"
					+ "</soapenv:Envelope>";
		}
		return datas;
	}
	
	// 物料号左补零到18位
	public String formatCode(String code) {
		// Pads the second segment with zeros on the left to 18 characters and joins the segments
		// again with underscores. For example, "12_345_6_7" becomes "12_000000000000000345_6_7".
		String[] deliveryCodes = code.split("_");

		String materialNumber = deliveryCodes[1];
		// A material number that already has 18 or more characters is kept unchanged.
		if (materialNumber.length() < 18) {
			materialNumber = formatString(materialNumber, 18, "0");
		}

		String delvieryCodeT = "";

		for (int i = 0; i < deliveryCodes.length; i++) {
			if (i == 1) {
				deliveryCodes[i] = materialNumber;
			}
			// Each segment is written with a leading underscore, so the result starts with one
			// extra underscore.
			delvieryCodeT += "_" + deliveryCodes[i];
		}
		// 去掉第一个下划线
		delvieryCodeT = delvieryCodeT.substring(1);

		return delvieryCodeT;
	}
	
	// 格式化字符串，长度不够的话在左边用填充字符补足
	public String formatString(String formatStr, int formatLength, String formatChar) {
		StringBuffer returnString = new StringBuffer();

		if (StringUtil.isNull(formatChar)) {
			// An empty fill string would add nothing, so it is rejected with an exception.
			throw new RuntimeException("填充字符不能为空");
		}
		if (StringUtil.isNull(formatStr)) {
			// An empty input gives a string made only of fill characters, for example ("", 3, "0")
			// gives "000".
			for (int i = 0; i < formatLength; i++) {
				returnString.append(formatChar);
			}
			return returnString.toString();
		}

		for (int i = 0; i < formatLength - formatStr.length(); i++) {
			returnString.append(formatChar);
		}

		return returnString.toString() + formatStr;
	}

	
}
