/*
 * Posts an inspection lot's result to a remote SOAP service as a full return, using lot data that
 * ScanActivity1 left in its static maps keyed by ScanActivity1.PRUEFLOS. onCreate calls init,
 * which fills the form, looks up a loss rate in the local database and wires up the date picker
 * and the lgort picker. commitDataToSAP validates the form, builds the envelope with
 * setRequestData and posts it on a worker thread. sapHandler then reads the reply on the main
 * thread, and on success it marks the shared lot entry and closes the screen.
 */
package com.example.com.yanghe;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.com.yhscan.dao.InspectLotManger;
import com.example.com.yhscan.dao.LgortManger;
import com.example.com.yhscan.dao.LossManger;
import com.example.com.yhscan.entity.Lgort;
import com.example.com.yhscan.entity.LossRate;
import com.example.com.yhscan.entity.SAP_INSPECT_LOT;
import com.example.com.yhscan.util.HttpPostUtils;
import com.example.com.yhscan.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;

public class SendActivity2 extends AppCompatActivity implements IParamters {
    public ListView lgortListV;
    public static Object[] objData;
    public  static  Map<String, SAP_INSPECT_LOT>  mapMES = new HashMap<String, SAP_INSPECT_LOT>();
    String IM_REQID;
    String ZREQITEM;
    private InspectLotManger inspectLotManger;
    private LossManger dbManger;
    /**
     * Factory key matched together with the material number in getLossRate's database query.
     */
    private String FACTORY = "1100";
    /**
     * Value of EX_MTYPE in the reply that sapHandler treats as success.
     */
    private String EX_MTYPE = "S";
    private String CODE_SUCCESS = "200";
    private String lossRate;
    View timeView;
    View lgort_btn;
    EditText budat, checkQuantity, loss_num, lmenge07, lgort;
    public Object[] lgortListDatas;
    private static ArrayAdapter adapter;
    public static ListView listView;

    //界面入口
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_2);
        init();
    }


    //初始化的界面

    public void init() {
        // These two ids are only logged here; commitDataToSAP creates its own fresh pair for each
        // submit.
        IM_REQID = UUID.randomUUID().toString().toUpperCase();
        ZREQITEM = UUID.randomUUID().toString().toUpperCase();
        Log.i("--提示---", IM_REQID + "-==-" + ZREQITEM);
        //获取数据库管理对象
        dbManger = LossManger.getInstance(this);
        inspectLotManger = InspectLotManger.getInstance(this);

        lmenge07 = (EditText)findViewById(R.id.lmenge07);

        lgort = (EditText)findViewById(R.id.lgort);
        checkQuantity = (EditText)findViewById(R.id.CheckQuantity);

        // init requires ScanActivity1.mapSAP and mapMES to already hold an entry for
        // ScanActivity1.PRUEFLOS; each lookup is dereferenced directly, so a missing entry throws
        // here.
        String lagortvorg = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLAGORTVORG();
        lgort.setText(lagortvorg);

        //抽样数量 checkQuantity
        String CheckQuantityText = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getCheckQuantity();
        String partName = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getPart_name();

        String LOSMENGE = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLOSMENGE();
        // The label is built only when a check quantity exists, as part name, LOSMENGE and check
        // quantity joined by dashes: part "A", lot 100 and 5 give "A-100-5(抽样量)". The field is
        // disabled either way, so it only displays.
        if (StringUtil.isNotNull(CheckQuantityText)) {
            CheckQuantityText= partName+"-"+LOSMENGE+"-"+CheckQuantityText+"(抽样量)";
            checkQuantity.setText(CheckQuantityText);
        }
        checkQuantity.setEnabled(false);

        loss_num = (EditText)findViewById(R.id.loss_num);
        // An empty rate (no matching row or an unusable delivery code) leaves the loss field's
        // layout hint unchanged.
        lossRate = getLossRate(ScanActivity1.deliveryCode);
        if (StringUtil.isNotNull(lossRate)) {
            loss_num.setHint("扣损量(扣损率:" + lossRate + ")");
        }
        budat = (EditText) findViewById(R.id.budat);
        // budat starts at today's date, or at tomorrow on a month's last day, and is disabled so
        // only the picker below can change it.
        String nowDateStr = initCancelDate();
        budat.setText(nowDateStr);
        budat.setEnabled(false);

        timeView = findViewById(R.id.time);
        lgort_btn = findViewById(R.id.lgort_btn);

        timeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog opens on the current day.
                Calendar cal = Calendar.getInstance(Locale.CHINA);
                int nowYear = cal.get(Calendar.YEAR);
                int nowMonth = cal.get(Calendar.MONTH);
                int nowDay = cal.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(SendActivity2.this, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so March arrives as 2 and becomes 3.
                        // Month and day are then zero-padded, giving e.g. "03" and "07", to match
                        // the yyyy-MM-dd form that initCancelDate produces.
                        monthOfYear = monthOfYear + 1;
                        String monthStr;
                        if (monthOfYear < 10) {
                            monthStr = "0" + monthOfYear;
                        } else {
                            monthStr = String.valueOf(monthOfYear);
                        }
                        String dayStr;
                        if (dayOfMonth < 10) {
                            dayStr = "0" + dayOfMonth;
                        } else {
                            dayStr = String.valueOf(dayOfMonth);
                        }
                        String date = year + "-" + monthStr + "-" + dayStr;

                        // The field is enabled only around setText and then disabled again, so the
                        // user still cannot type into it.
                        budat.setEnabled(true);
                        budat.setText(date);
                        budat.setEnabled(false);
                    }
                }, nowYear, nowMonth, nowDay).show();

            }
        });
        lgort_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showLgortList();
            }
        });


    }

    //根据日期格式初始化,预设日期格式
    public String initCancelDate() {
        // Compares today's yyyy-MM-dd string with the current month's last day; if they match, the
        // result moves one day forward. On the 30th of a 30-day month it returns the 1st of the
        // next month, and this also works across a year end.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar ca = Calendar.getInstance();
        //获取当月最大日期
        ca.set(Calendar.DAY_OF_MONTH, ca.getActualMaximum(Calendar.DAY_OF_MONTH));
        String last = format.format(ca.getTime());
        //获取系统当前日期
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        String nowTime = format.format(cal.getTime());
        //如果是月末最后一天则把日期设置为下一天
        if (last.equals(nowTime)) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            nowTime = format.format(cal.getTime());
        }
        return nowTime;
    }


    //提交数据方法
    public void commitDataToSAP(View view) {

        // Checks run in order, and the first failure shows a dialog and returns without sending.
        // loss_num is optional but must be numeric if given, lmenge07 is required and numeric,
        // lgort and budat must be non-empty, and finally lmenge07 must equal the lot's LOSMENGE.
        Map<String, String> params = new HashMap<String, String>();

        //获取过账日期的值
        String budatText = budat.getText().toString();
        String loss_numText = loss_num.getText().toString();
        String lmenge07Text = lmenge07.getText().toString();
        String lgortText = lgort.getText().toString();
        // LOSMENGE must be a decimal string, because it is parsed into a BigDecimal before any
        // form check and new BigDecimal throws NumberFormatException otherwise.
        String losmenge = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getLOSMENGE();

        // 检验批数量

        BigDecimal losmengeV = new BigDecimal(losmenge);
        if (StringUtil.isNotNull(loss_numText)) {
            if (!StringUtil.isNumber(loss_numText)) {
                showExitDialog("提示", "扣损量为数字,请正确填写!");
                return;
            }
            params.put("LOSS_NUM", loss_numText);
        }
        if (StringUtil.isNull(lmenge07Text) || !StringUtil.isNumber(lmenge07Text)) {
            showExitDialog("提示", "退货交货量为数字,必须填写该值!");
            return;
        } else {
            params.put("LMENGE07", lmenge07Text);
        }
        //库位的值
        if (StringUtil.isNull(lgortText)) {
            showExitDialog("提示", "库位未填写");
            return;
        } else {
            params.put("LGORT", lgortText);
        }
        //过账日期的值
        if (StringUtil.isNull(budatText)) {
            showExitDialog("提示", "过账日期未填写");
            return;
        } else {
            params.put("BUDAT", budatText);
        }
        //获取物料单位
        String MENGENEINH = ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).getMENGENEINH();

        //二维码类型(固定SampleMark)
        String ZMESJYP = ScanActivity1.mapMES.get(ScanActivity1.PRUEFLOS).getZMESJYP();
        // These locals shadow the fields set in init and are not upper-cased; each press of submit
        // gets a new pair.
        String IM_REQID = UUID.randomUUID().toString();
        String ZREQITEM = UUID.randomUUID().toString();

        BigDecimal lmenge07V = new BigDecimal(lmenge07Text);
        // compareTo ignores scale, so "100.0" matches a lot quantity of "100", which equals would
        // not.
        int result = lmenge07V.compareTo(losmengeV);
        if (result != 0) {
            showExitDialog("提示", "退货交货量和与检验批数量不相等，请重新填写！");
            return;
        }


        // the whole lot is returned: nothing is taken as unrestricted or by concession
        params.put("LMENGE01", "0");
        params.put("LMENGE08", "0");
        params.put("PRUEFLOS", ScanActivity1.PRUEFLOS);
        params.put("MENGENEINH", MENGENEINH);
        params.put("IM_REQID", IM_REQID);
        params.put("ZREQITEM", ZREQITEM);
        params.put("ZMESJYP", ZMESJYP);
        // The envelope is built here on the UI thread, so the worker thread only needs the
        // finished string, hence final.
        final String requestData = setRequestData(params);
        // The post runs on a separate thread because Android forbids network calls on the main
        // thread; the reply string is handed to sapHandler as the message object.
        Log.i("----->", requestData);

        //创建子线程,提交数据
        new Thread() {
            @Override
            public void run() {
                // 指定webservice的wsdl文档路径
                String url = "http://mes-server.example/MesService/SapService.asmx";
                String soapAction = "http://tempuri.org/ZFM_MES_INSPECT_INSTOCK";
                HashMap<String, String> propertyMap = new HashMap<String, String>();
                // SOAP 1.1 style: a text/xml body plus a SOAPAction header naming the operation.
                propertyMap.put("Content-Type", "text/xml;charset=UTF-8");
                propertyMap.put("SOAPAction", soapAction);
                String info = HttpPostUtils.submitPostData(url, requestData, propertyMap);
                // Message.obtain reuses a pooled message; sending it through sapHandler moves the
                // result to the thread that created the handler, where dialogs and finish can run.
                Message message = Message.obtain();
                message.obj = info;
                sapHandler.sendMessage(message);
            }
        }.start();

    }

    /**
     * The handler is created while the activity is constructed on the main thread, so
     * handleMessage runs there.
     */
    @SuppressLint("HandlerLeak")
    public Handler sapHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            String result = (String) msg.obj;
            String EX_MESSAGE = "";
            String successMark = "";
            Log.i("提示", "-----===返回结果===------" + result);
            // A null or empty reply counts as a failed submit (else branch).
            if (StringUtil.isNotNull(result)) {
                try {
                    XmlPullParser pullParser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
                    // getBytes uses the platform default charset while the parser is told UTF-8;
                    // on Android the default is UTF-8, so the two agree.
                    InputStream is = new ByteArrayInputStream(result.getBytes());
                    pullParser.setInput(is, "UTF-8");
                    int event = pullParser.getEventType(); // 获取事件类型

                    // The walk keeps the text of the last EX_MESSAGE and EX_MTYPE elements found
                    // at any depth; nextText moves the parser to the matching end tag, so the
                    // following next() continues after it.
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:

                                break;
                            case XmlPullParser.START_TAG:
                                if ("EX_MESSAGE".equals(pullParser.getName())) {
                                    EX_MESSAGE = pullParser.nextText();
                                }
                                if ("EX_MTYPE".equals(pullParser.getName())) {
                                    successMark = pullParser.nextText();
                                }
                                break;
                            case XmlPullParser.END_TAG:
                                break;
                            default:
                                break;
                        }
                        // 如果xml没有结束，则导航到下一个节点
                        event = pullParser.next();

                    }
                    // Any EX_MTYPE other than "S" shows the server's EX_MESSAGE; a well-formed
                    // reply without EX_MTYPE shows nothing.
                    if (StringUtil.isNotNull(successMark) && !EX_MTYPE.equals(successMark)) {
                        showExitDialog("提示", EX_MESSAGE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error shows the generic failure only if EX_MTYPE had not been read
                    // yet; if it had, the outcome is decided below from what was already captured.
                    if (StringUtil.isNull(successMark)) {
                        showExitDialog("提示", "提交数据到SAP失败!");
                    }
                }

                // On success the toast shows the server message, the lot entry in
                // ScanActivity1.mapSAP gets STAT34 "X", and the activity closes. The flag lives on
                // the shared map entry, so it outlives this screen.
                if (StringUtil.isNotNull(successMark) && EX_MTYPE.equals(successMark)) {

                    Toast.makeText(SendActivity2.this, EX_MESSAGE, Toast.LENGTH_LONG).show();
                    // 更新传递状态
                    ScanActivity1.mapSAP.get(ScanActivity1.PRUEFLOS).setSTAT34("X");
                    finish();
                }


            } else {
                showExitDialog("提示", "提交数据到SAP失败!");

            }


        }

    };


    private void showLgortList() {

        // A new list and adapter are built each time the button is pressed, from whatever
        // LgortManger currently returns.
        View lgortList = getLayoutInflater().inflate(R.layout.lgort_list, null);
        lgortListV = (ListView) lgortList.findViewById(R.id.lgort_list_p);
        lgortListDatas = getLgortListDatas();
        final ArrayAdapter arrayAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_single_choice, lgortListDatas);
        lgortListV.setAdapter(arrayAdapter);
        lgortListV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        arrayAdapter.notifyDataSetChanged();
        // Tapping a row copies its text into lgort at once. Both dialog buttons only dismiss, so a
        // tapped choice stays even after 取消.
        lgortListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                String listData = lgortListV.getItemAtPosition(arg2).toString();
                lgort.setText(listData);

            }
        });

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("选择库位信息")
                .setView(lgortList)

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }

                )
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }

                )
                .create();
        dialog.show();

    }

    //初始化库位列表
    private Object[] getLgortListDatas() {
        // Starts as an empty array, so a null or empty query result gives an empty list rather
        // than null; otherwise each entry is that row's getLocal value.
        Object[] lgortListDatas = {};
        LgortManger lgortManger = LgortManger.getInstance(this);
        List<Lgort> lgorts = lgortManger.queryAll();
        if (lgorts != null && lgorts.size() != 0) {
            lgortListDatas = new Object[lgorts.size()];
            for (int i = 0; i < lgorts.size(); i++) {
                lgortListDatas[i] = lgorts.get(i).getLocal();
            }
        }
        return lgortListDatas;

    }

    public String getLossRate(String deliveryCode) {
        String rate = "";
        List<LossRate> lossRates = null;
        if (StringUtil.isNotNull(deliveryCode)) {
            // The material number is the second "_"-separated part, so "D1_M42_7" gives "M42".
            // Codes with fewer than two parts skip the query and yield an empty rate.
            String[] codes = deliveryCode.split("_");
            if (codes.length >= 2) {
                String materialNumber = codes[1];
                lossRates = dbManger.query(
                        new String[]{" material_number,factory,loss_rate "},
                        " material_number=? and factory=? ",
                        new String[]{materialNumber, FACTORY},
                        null,
                        null,
                        null, null);
            }
        }
        if (lossRates != null && lossRates.size() > 0) {
            // If several rows share the material number and factory, only the first is used.
            rate = lossRates.get(0).getLoss_rate();
        }
        return rate;
    }

    /**
     * 警告框
     *
     * @param title 标题
     * @param msg   内容
     */
    private void showExitDialog(String title, String msg) {
        // A null listener on the positive button just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();

    }

    // 转义XML特殊字符, null 原样返回
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // "&" has to be replaced first; otherwise the "&" in "&lt;" and "&gt;" would be escaped a
        // second time.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    /**
     * 设置参数
     */
    public static String setRequestData(Map<String, String> params) {
        // Null params give an empty string. LOSS_NUM is the only optional element and is left out
        // entirely when empty; every other value is inserted after escaping, so a key absent from
        // the map becomes the text null.
        String requestData = "";
        if (params != null) {
            String LOSS_NUM = params.get("LOSS_NUM");
            String LOSS_NUM_STR = "";
            if (StringUtil.isNotNull(LOSS_NUM)) {
                LOSS_NUM_STR = "<LOSS_NUM>" + escapeXml(LOSS_NUM) + "</LOSS_NUM>" + "\n";
            }
            requestData = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">\n" +
                    "   <soapenv:Header/>\n" +
                    "   <soapenv:Body>\n" +
                    "      <tem:ZFM_MES_INSPECT_INSTOCK>\n " +
                    "<tem:search>\n" +
                    "         <IM_REQID>" + escapeXml(params.get("IM_REQID")) + "</IM_REQID>\n" +
                    "         <IT_INFO>\n" +
                    "            <item>\n" +
                    "               <ZREQITEM>" + escapeXml(params.get("ZREQITEM")) + "</ZREQITEM>\n" +
                    "               <ZMESJYP>" + escapeXml(params.get("ZMESJYP")) + "</ZMESJYP>\n" +
                    "               <PRUEFLOS>" + escapeXml(params.get("PRUEFLOS")) + "</PRUEFLOS>\n" +
                    "               <LMENGE01>" + escapeXml(params.get("LMENGE01")) + "</LMENGE01>\n" +
                    "               <LMENGE07>" + escapeXml(params.get("LMENGE07")) + "</LMENGE07>\n" +
                    "               <LMENGE08>" + escapeXml(params.get("LMENGE08")) + "</LMENGE08>\n" +
                    "               <LGORT>" + escapeXml(params.get("LGORT")) + "</LGORT>\n" +
                    LOSS_NUM_STR +
                    "               <MENGENEINH>" + escapeXml(params.get("MENGENEINH")) + "</MENGENEINH>\n" +
                    "               <BUDAT>" + escapeXml(params.get("BUDAT")) + "</BUDAT>\n" +
                    "            </item>\n" +
                    "         </IT_INFO>\n " +
                    "</tem:search>\n" +
                    "       </tem:ZFM_MES_INSPECT_INSTOCK>\n" +
                    "   </soapenv:Body>\n" +
                    "</soapenv:Envelope>";
        }
        return requestData;

    }
}
