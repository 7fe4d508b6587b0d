/*
 * Plain holder for one inspection lot record, with a getter and a setter per field and a toString
 * that prints every field. Every value is kept as a String, including quantities, counts and the
 * posting date, so parsing them is left to callers. With no constructor declared, each field
 * starts null until it is set. Unlike InspectLot and LossRate, it does not implement Serializable.
 */
package com.example.com.yhscan.entity;

public class SAP_INSPECT_LOT {
    /**
     * 检验批编号
     */
    private String PRUEFLOS;
    /**
     * 工厂
     */
    private String WERK;
    /**
     * 检验批数量
     */
    private String LOSMENGE;
    /**
     * 基本计量单元
     */
    private String MENGENEINH;
    private String STAT34;
    private String STAT35;
    /**
     * 物料编号
     */
    private String part_number;
    /**
     * 物料中文名
     */
    private String part_name;
    /**
     * 批特征结果
     */
    private String LOTRESULT;

    /**
     * 来料单号
     */
    private String IM_REQID;
    /**
     * 来料项次
     */
    private String ZREQITEM;
    /**
     * 需求批次
     */
    private String ZMESJYP;
    /**
     * 净过账日期
     */
    private String BUDAT;
    /**
     * 检验批状态
     */
    private String LOTNAME;
    /**
     * 工厂存储地点
     */
    private String Storage;
    /**
     * 来源存储地点
     */
    private String LAGORTVORG;
    /**
     * 检验批的检验数量
     */
    private String checkQuantity;
    /**
     * 销毁数量
     */
    private String DestoryCount;

    /**
     * APP过账是否成功
     */
    private String CHECKMSG;
    /**
     * 操作人
     */
    private String ActualInspector;

    /**
     * 不良信息
     */
    private String DefectInfo;



    /**
     * Prints all twenty-one fields in declaration order as name='value'. A null field shows as
     * 'null' inside the quotes, which sets it apart from an empty string, which shows as ''.
     */
    @Override
    public String toString() {
        return "SAP_INSPECT_LOT{" +
                "PRUEFLOS='" + PRUEFLOS + '\'' +
                ", WERK='" + WERK + '\'' +
                ", LOSMENGE='" + LOSMENGE + '\'' +
                ", MENGENEINH='" + MENGENEINH + '\'' +
                ", STAT34='" + STAT34 + '\'' +
                ", STAT35='" + STAT35 + '\'' +
                ", part_number='" + part_number + '\'' +
                ", part_name='" + part_name + '\'' +
                ", LOTRESULT='" + LOTRESULT + '\'' +
                ", IM_REQID='" + IM_REQID + '\'' +
                ", ZREQITEM='" + ZREQITEM + '\'' +
                ", ZMESJYP='" + ZMESJYP + '\'' +
                ", BUDAT='" + BUDAT + '\'' +
                ", LOTNAME='" + LOTNAME + '\'' +
                ", Storage='" + Storage + '\'' +
                ", LAGORTVORG='" + LAGORTVORG + '\'' +
                ", checkQuantity='" + checkQuantity + '\'' +
                ", DestoryCount='" + DestoryCount + '\'' +
                ", CHECKMSG='" + CHECKMSG + '\'' +
                ", ActualInspector='" + ActualInspector + '\'' +
                ", DefectInfo='" + DefectInfo + '\'' +
                '}';
    }

    public String getDefectInfo() {
        return DefectInfo;
    }

    /**
     * The parameter starts with a lowercase letter and the field with an uppercase one, so this
     * plain assignment writes the field without needing this; the same holds for the
     * ActualInspector, DestoryCount and Storage setters.
     */
    public void setDefectInfo(String defectInfo) {
        DefectInfo = defectInfo;
    }

    public String getCHECKMSG() {
        return CHECKMSG;
    }

    /**
     * The posting result is kept as free text; nothing here limits which values it may hold.
     */
    public void setCHECKMSG(String CHECKMSG) {
        this.CHECKMSG = CHECKMSG;
    }

    public String getActualInspector() {
        return ActualInspector;
    }

    public void setActualInspector(String actualInspector) {
        ActualInspector = actualInspector;
    }

    /**
     * The count comes back as stored text, so the caller must turn it into a number before
     * comparing it with checkQuantity or LOSMENGE.
     */
    public String getDestoryCount() {
        return DestoryCount;
    }

    public void setDestoryCount(String destoryCount) {
        DestoryCount = destoryCount;
    }

    /**
     * Source storage location, held apart from the plant storage location that getStorage returns.
     */
    public String getLAGORTVORG() {
        return LAGORTVORG;
    }

    /**
     * Inspected quantity as text, separate from the lot quantity in LOSMENGE.
     */
    public String getCheckQuantity() {
        return checkQuantity;
    }

    public String getSTAT35() {
        return STAT35;
    }

    public void setSTAT35(String STAT35) {
        this.STAT35 = STAT35;
    }

    public void setCheckQuantity(String checkQuantity) {
        this.checkQuantity = checkQuantity;
    }

    public void setLAGORTVORG(String LAGORTVORG) {
        this.LAGORTVORG = LAGORTVORG;
    }

    public String getLOTNAME() {
        return LOTNAME;
    }

    public void setLOTNAME(String LOTNAME) {
        this.LOTNAME = LOTNAME;
    }

    public String getStorage() {
        return Storage;
    }

    public void setStorage(String storage) {
        Storage = storage;
    }

    public String getBUDAT() {
        return BUDAT;
    }

    public void setBUDAT(String BUDAT) {
        this.BUDAT = BUDAT;
    }

    public String getPart_number() {
        return part_number;
    }

    public void setPart_number(String part_number) {
        this.part_number = part_number;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    /**
     * Lot characteristic result, returned exactly as set, with no conversion.
     */
    public String getLOTRESULT() {
        return LOTRESULT;
    }

    public void setLOTRESULT(String LOTRESULT) {
        this.LOTRESULT = LOTRESULT;
    }

    public String getIM_REQID() {
        return IM_REQID;
    }

    public void setIM_REQID(String IM_REQID) {
        this.IM_REQID = IM_REQID;
    }

    public String getZREQITEM() {
        return ZREQITEM;
    }

    public void setZREQITEM(String ZREQITEM) {
        this.ZREQITEM = ZREQITEM;
    }

    /**
     * Demand batch, the same kind of value that InspectLot keeps in its ZMESJYP field.
     */
    public String getZMESJYP() {
        return ZMESJYP;
    }

    public void setZMESJYP(String ZMESJYP) {
        this.ZMESJYP = ZMESJYP;
    }

    public String getSTAT34() {
        return STAT34;
    }

    public void setSTAT34(String STAT34) {
        this.STAT34 = STAT34;
    }

    /**
     * Inspection lot number, the same kind of value that InspectLot keeps in its PRUEFLOS field.
     */
    public String getPRUEFLOS() {
        return PRUEFLOS;
    }

    public void setPRUEFLOS(String PRUEFLOS) {
        this.PRUEFLOS = PRUEFLOS;
    }

    public String getWERK() {
        return WERK;
    }

    public void setWERK(String WERK) {
        this.WERK = WERK;
    }

    /**
     * The lot quantity holds no unit; read the unit separately through getMENGENEINH.
     */
    public String getLOSMENGE() {
        return LOSMENGE;
    }

    public void setLOSMENGE(String LOSMENGE) {
        this.LOSMENGE = LOSMENGE;
    }

    public String getMENGENEINH() {
        return MENGENEINH;
    }

    /**
     * Unit text that goes with LOSMENGE; the two are set on their own and nothing keeps them in
     * step.
     */
    public void setMENGENEINH(String MENGENEINH) {
        this.MENGENEINH = MENGENEINH;
    }
}
