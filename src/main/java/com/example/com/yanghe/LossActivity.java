/*
 * Maintains one of two lookup tables through a multi-choice list and an add/edit dialog: loss
 * rates keyed by material number and factory, or storage locations keyed by factory and location.
 * The static ScanActivity1.setLossLgort is re-read on every action. "LOSS" sends work to
 * LossManger, "LGORT" sends it to LgortManger, and any other value loads nothing. Each list row is
 * an entity's toString text, and deleteCode, getSelectLoss and getSelectLgort get the key fields
 * back by splitting that text on "-". That row text is therefore the only link between the list
 * and the database. Every delete or save ends with a fresh queryAll and a new adapter.
 */
package com.example.com.yanghe;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.com.yhscan.dao.LgortManger;
import com.example.com.yhscan.dao.LossManger;
import com.example.com.yhscan.entity.Lgort;
import com.example.com.yhscan.entity.LossRate;
import com.example.com.yhscan.util.StringUtil;

import java.util.List;

public class LossActivity extends AppCompatActivity {

    /**
     * Holds the row strings currently shown and is replaced whole on each setListView call, so
     * list positions index into this array.
     */
    private Object[] objData;
    /**
     * Recreated on every refresh instead of being updated in place.
     */
    private ArrayAdapter adapter;
    private ListView listView;
    private SQLiteDatabase db;

    /**
     * Both managers are obtained once in init and used for the rest of the activity's life.
     */
    private LossManger dbManger;
    private LgortManger lgortManger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loss);
        init();
    }


    public void init(){
        this.listView = (ListView) this.findViewById(R.id.lossRateList);
        // 获取一个数据操作实例
        dbManger = LossManger.getInstance(this);
        lgortManger =  LgortManger.getInstance(this);

        // These are two separate ifs, not else-if. The field holds one value at a time, so at most
        // one branch runs, and when neither matches the list gets no adapter.
        if("LOSS".equals(ScanActivity1.setLossLgort)){
            List<LossRate> lossRates =  dbManger.queryAll();
            setListViewLoss(lossRates);
        }
        if("LGORT".equals(ScanActivity1.setLossLgort)){
            List<Lgort> lgorts =  lgortManger.queryAll();
            setListViewLgort(lgorts);
        }


    }


    public void deleteCode(View view){
        long num = 0;
        // 从listview中获取用户选择的记录
        SparseBooleanArray mSelected = this.listView.getCheckedItemPositions();
        //遍历数组记录,获取要删除的记录信息
        if(mSelected == null){
            Toast.makeText(this, "请选择要删除的数据!", Toast.LENGTH_LONG).show();
            return ;
        }
        // The array can keep positions that were checked and later unchecked, with a false value,
        // so get(key) filters those out.
        for(int i=0; i<mSelected.size(); i++){
            int key = mSelected.keyAt(i);//数组中的下标
            if(mSelected.get(key)){
                // The adapter still holds the pre-delete strings during the loop, so each position
                // still reads the right text while records leave the database.
                String itemData = listView.getItemAtPosition(key).toString();
                Log.i("LossActivity","--itemData-->"+itemData);
                //读取字符串
                String[] row = itemData.split("-");
                long delNum  = 0;
                if("LOSS".equals(ScanActivity1.setLossLgort)){
                    delNum = dbManger.delete(" material_number=? and factory=? ", row[0], row[1]);//删除记录
                    num += delNum;
                }
                if("LGORT".equals(ScanActivity1.setLossLgort)){
                    delNum = lgortManger.delete(" factory=? and local=? ", row[0], row[1]);//删除记录
                    num += delNum;
                }
            }
        }
        // 全部删除后再刷新列表,刷新会清空选中状态
        if("LOSS".equals(ScanActivity1.setLossLgort)){
            List<LossRate> lossRates =  dbManger.queryAll();
            setListViewLoss(lossRates);
        }
        if("LGORT".equals(ScanActivity1.setLossLgort)){
            List<Lgort> lgortL =  lgortManger.queryAll();
            setListViewLgort(lgortL);
        }
        // num counts records removed, not rows checked. A checked row whose key matches nothing
        // adds 0, so three checked rows where one is already gone show 2.
        Toast.makeText(this, "删除: "+num+"条数据!", Toast.LENGTH_LONG).show();
    }



    /**
     * Opens one dialog for both adding and editing. A checked row prefills the form, and saving
     * updates the record with the same key pair if one exists, otherwise it inserts.
     */
    public void addCode(View view){

        View addView=getLayoutInflater().inflate(R.layout.add_update_loss_num,null);

        // The three inputs are reused across modes: in LGORT mode materialNumber carries the
        // factory, factory carries the location, and lossRate carries the description.
        final EditText materialNumber = (EditText) addView.findViewById(R.id.material_number);
        final EditText factory = (EditText) addView.findViewById(R.id.factory);
        final EditText lossRate = (EditText) addView.findViewById(R.id.loss_rate);
        String title = "";

        Log.i("----",ScanActivity1.setLossLgort+"");
        if("LOSS".equals(ScanActivity1.setLossLgort)){
            materialNumber.setHint("请填写物料编码");
            factory.setHint("工厂信息(如:1100)");
            lossRate.setHint("扣损率");

            // With several rows checked, the prefill comes from the highest checked position,
            // because getSelectLoss keeps the last match it reads.
            LossRate selectLoss = getSelectLoss();
            if(selectLoss != null ){
                materialNumber.setText(selectLoss.getMaterial_number());
                factory.setText(selectLoss.getFactory());
                lossRate.setText(selectLoss.getLoss_rate());
            }
             // The title stays the same whether or not the form was prefilled from a checked row.
             title = "新增扣损量";
        }
        if("LGORT".equals(ScanActivity1.setLossLgort)){
            materialNumber.setHint("工厂信息(如:1100)");
            factory.setHint("库存地点");
            lossRate.setHint("仓储地点的描述");

            Lgort selectLgort = getSelectLgort();
            if(selectLgort != null ) {
                materialNumber.setText(selectLgort.getFactory());
                factory.setText(selectLgort.getLocal());
                lossRate.setText(selectLgort.getDescribe());
            }
             title = "新增库位信息";
        }


        // AlertDialog buttons close the dialog after their listener returns, so when validation
        // below returns early the error dialog appears after the form has already closed.
        AlertDialog dialog=new AlertDialog.Builder(this).setTitle(title).
                setView(addView).
                setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).
                setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each value is trimmed before the checks below, so leading and trailing
                        // spaces never reach the database.
                        String materialNumberText=materialNumber.getText().toString().trim();
                        String factoryText=factory.getText().toString().trim();
                        String lossRateText=lossRate.getText().toString().trim();

                        // The messages are chosen per mode so each of the three shared fields
                        // reports the label that matches its hint.
                        String errorOne = "" ,errorTwo= "" , errorThr = "";
                        if("LOSS".equals(ScanActivity1.setLossLgort)){
                            errorOne = "物料编码没有填写!";
                            errorTwo = "工厂信息没有填写!";
                            errorThr = "扣损率没有填写!";
                        }
                        if("LGORT".equals(ScanActivity1.setLossLgort)){
                            errorOne = "工厂信息没有填写!";
                            errorTwo = "库存地点没有填写!";
                            errorThr = "仓储地点的描述没有填写!";
                        }



                        // Fields are checked in order and only the first missing one is reported.
                        if(StringUtil.isNull(materialNumberText)){
                            showExitDialog("提示", errorOne);
                            return;
                        }else if(StringUtil.isNull(factoryText)){
                            showExitDialog("提示", errorTwo);
                            return;
                        }else if(StringUtil.isNull(lossRateText)){
                            showExitDialog("提示", errorThr);
                            return;
                        }
                        long num = 0;
                        if("LOSS".equals(ScanActivity1.setLossLgort)) {
                            // 封装数据
                            LossRate l = new LossRate(materialNumberText, factoryText, lossRateText);
                            // 插入之前先检测是否已有相同对象的记录存在
                            List<LossRate> loss = dbManger.query(
                                    new String[]{" material_number,factory,loss_rate "},
                                    " material_number=? and factory=? ", //查询条件
                                    new String[]{l.getMaterial_number(), l.getFactory()}, //查询条件参数
                                    null, //group by
                                    null, //having
                                    null, //order by
                                    null);//limit
                            if (loss != null && loss.size() > 0) { //如果查询的数据有记录则执行更新操作
                                // 更新数据
                                num = dbManger.update(l, " material_number=? and factory=? ", l.getMaterial_number(), l.getFactory());
                                Toast.makeText(LossActivity.this, "更新成功:" + num + "条数据", Toast.LENGTH_LONG).show();
                            } else { //执行插入
                                // 调用方法插入数据
                                num = dbManger.insert(l) == -1 ? 0 : 1;
                                Toast.makeText(LossActivity.this, "新增成功:" + num + "条数据", Toast.LENGTH_LONG).show();
                            }
                            // 查询全部数据
                            List<LossRate> lossRates = dbManger.queryAll();
                            setListViewLoss(lossRates);
                        }
                        if("LGORT".equals(ScanActivity1.setLossLgort)) {
                            //封装数据
                            Lgort l = new Lgort(materialNumberText, factoryText, lossRateText);

                            // Same upsert for storage locations, keyed on factory and location, so
                            // a new description for an existing pair replaces the old one.
                            List<Lgort> lgorts = lgortManger.query(
                                    new String[]{" factory,local,describe "},
                                    " factory=? and local=? ", //查询条件
                                    new String[]{l.getFactory(), l.getLocal()},
                                    null, //group by
                                    null, //having
                                    null, //order by
                                    null);//limit
                            if (lgorts != null && lgorts.size() > 0) { //如果查询的数据有记录则执行更新操作

                                num = lgortManger.update(l, " factory=? and local=? ", l.getFactory(), l.getLocal());
                                Toast.makeText(LossActivity.this, "更新成功:" + num + "条数据", Toast.LENGTH_LONG).show();
                            } else { //执行插入

                                num = lgortManger.insert(l) == -1 ? 0 : 1;
                                Toast.makeText(LossActivity.this, "新增成功:" + num + "条数据", Toast.LENGTH_LONG).show();
                            }
                            // 查询全部数据
                            List<Lgort> lgortL = lgortManger.queryAll();
                            setListViewLgort(lgortL);
                        }

                        // Dismissed only after the list is refreshed, so the new data is already
                        // shown when the form closes.
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();


    }

    /**
     * Returns the checked row parsed into a LossRate, or null when nothing is checked. The loop
     * overwrites the result for each checked position in ascending order, so with positions 1 and
     * 4 checked the result comes from 4.
     */
    public LossRate getSelectLoss(){
        LossRate lossRate = null;
        // 从listview中获取用户选择的记录
        SparseBooleanArray mSelected = this.listView.getCheckedItemPositions();
        //遍历数组记录,获取选中的记录信息
        if(mSelected != null){
            for(int i=0; i<mSelected.size(); i++){
                int key = mSelected.keyAt(i);//数组中的下标
                if(mSelected.get(key)){
                    String itemData = listView.getItemAtPosition(key).toString();
                    Log.i("LossActivity","--itemData-->"+itemData);
                    //读取字符串
                    String[] loss = itemData.split("-");
                    lossRate = new LossRate();
                    lossRate.setMaterial_number(loss[0].trim());
                    lossRate.setFactory(loss[1].trim());
                    lossRate.setLoss_rate(loss[2].trim());

                }
            }
        }
        return lossRate;
    }

    /**
     * Same as getSelectLoss for storage locations: returns null when nothing is checked, otherwise
     * the highest checked row parsed as factory, location and description.
     */
    public Lgort getSelectLgort(){
        Lgort lgort = null;
        // 从listview中获取用户选择的记录
        SparseBooleanArray mSelected = this.listView.getCheckedItemPositions();
        //遍历数组记录,获取选中的记录信息
        if(mSelected != null) {
            for (int i = 0; i < mSelected.size(); i++) {
                int key = mSelected.keyAt(i);//数组中的下标
                if (mSelected.get(key)) {
                    String itemData = listView.getItemAtPosition(key).toString();

                    String[] lgortData = itemData.split("-");
                    lgort = new Lgort();
                    lgort.setFactory(lgortData[0].trim());
                    lgort.setLocal(lgortData[1].trim());
                    lgort.setDescribe(lgortData[2].trim());

                }
            }
        }
        return lgort;
    }



    //动态更新listView
    private void setListViewLoss(List<LossRate> listData) {
        if(listData != null){
            Log.i("LossActivity","---objDataSize-->"+listData.size());
            objData = new Object[listData.size()];
            for(int i = 0; i<listData.size(); i++) {
                objData[i] = listData.get(i).toString();
                Log.i("LossActivity","---objData:"+i+"-->"+objData[i]);
            }
            //创建适配器与动态数组相关联,setContentView 系统的布局
            this.adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_multiple_choice, objData);
            this.listView.setAdapter(adapter);
            // Multiple-choice mode is what lets getCheckedItemPositions return the checked rows
            // that deleteCode and the selection methods read.
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//多选模式
            adapter.notifyDataSetChanged();
        }else{
            objData = new  Object[0];
            this.adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_multiple_choice, objData);
            this.listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//多选模式
            adapter.notifyDataSetChanged();
        }
    }

    //动态更新listView
    private void setListViewLgort(List<Lgort> listData) {
        if(listData != null){
            objData = new Object[listData.size()];
            for(int i = 0; i<listData.size(); i++) {
                objData[i] = listData.get(i).toString();
            }
            //创建适配器与动态数组相关联,setContentView 系统的布局
            this.adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_multiple_choice, objData);
            this.listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//多选模式
            adapter.notifyDataSetChanged();
        }else{
            objData = new Object[0];
            this.adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_multiple_choice, objData);
            this.listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);//多选模式
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 显示错误信息
     * @param title 窗口名称
     * @param msg 内容信息
     */
    private void showExitDialog(String title, String msg) {
        // The confirm button has a null listener, so pressing it only closes the message; nothing
        // in the class waits for this dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
