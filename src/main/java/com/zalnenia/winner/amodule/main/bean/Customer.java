/*
 * Plain data holder for one contact record: many string fields with getters and setters, plus a
 * list of DhCustomerTag. Most getters return the field unchanged and may yield null. Those for
 * character, marriage, mobile, starcustomer, name and sex substitute a default for null or empty
 * text, so callers can use them without null checks. No setter validates or trims its input, and
 * no field is derived from another.
 */
package com.zalnenia.winner.amodule.main.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 联系人
 */
public class Customer {

    /**
     * Every field in this one declaration is a String defaulting to null; numeric-looking values
     * such as age and the various codes are kept as text and never parsed here.
     */
    private String id, //客户Id
            mobile, //手机号
            name, //客户姓名
            sex, //性别
            email, //邮箱
            age, //年龄
            idno, //身份证号
            birthday,
            idtype, //证件类型
            zipcode, //邮政编码
            citycode,
            cityname,
            style, //客户类型
            workplacecode,
            marriage, //婚姻状况
            countycode,
            countyname,
            provincecode,
            provincename,
            addressprovince,
            addresscounty, //收件地址地区
            occupationname, //职业
            occupationtype, //职业类别
            occupationcode,
            occupationcategory,
            pluralitycategory, //收件地址的市
            pluralitytype,//收件地址的省、市
            companyaddress, //收件人地址
            personno, //异动标识
            pluralityname, //省、市、县
            plurality,
            between_birth,
            location,
            character;//是否具有五年以上寿险从业经历;
    /**
     * Read and written only through its own accessors; nothing here keeps it in step with idtype.
     */
    private String idtypename; //证件类型

    private String remarks; //备注

    /**
     * Kept as a string flag; nothing here interprets it as a boolean.
     */
    private String birthdaynoticeread;//是否开启生日提醒

    /**
     * Stored as given: the 0–5 range in the comment is not enforced, and a null or out-of-range
     * value passes straight through getStar_leve.
     */
    private String star_leve; //星级别 0、1、2、3、4、5
    private String address_city;
    /**
     * Only reachable through getAngentCode/setAngentCode.
     */
    private String agent_code;
    private String deal;
    //原籍
    private String nativeplace;
    // 火险标识
    private String fire_flag;// 火险标识符 nofire 待评估 pass 通过 nopass 不通过

    private String source_name;
    /**
     * getStarcustomer reports "0" when this is null or empty, so an unset value never reads as
     * "1".
     */
    private String starcustomer; // 星客户标识  1 为星客户
    private String shebao;
    /**
     * Two independent strings sharing one declaration; both default to null.
     */
    private String validperiod, validperiodcheck;
    /**
     * Returned and stored by reference, so changes through getCustomer_tags alter this customer's
     * list.
     */
    private List<DhCustomerTag> customer_tags;

    public List<DhCustomerTag> getCustomer_tags() {
        return customer_tags;
    }

    public void setCustomer_tags(List<DhCustomerTag> customer_tags) {
        this.customer_tags = customer_tags;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getFireFlag() {
        return fire_flag;
    }

    public void setFireFlag(String fire_flag) {
        this.fire_flag = fire_flag;
    }

    public String getBetween_birth() {
        // Returned as stored; no date arithmetic happens in this class.
        return between_birth;
    }

    public void setBetween_birth(String between_birth) {
        this.between_birth = between_birth;
    }

    public String getStar_leve() {
        return star_leve;
    }

    public void setStar_leve(String star_leve) {
        this.star_leve = star_leve;
    }

    /**
     * Null or empty becomes "#", the group the server gives names without a letter. The result is
     * the upper-cased text, while the field keeps its original case.
     */
    public String getCharacter() {
        // TextUtils.isEmpty covers null and zero length only: null or "" gives "#", "li" gives
        // "LI", and " " is returned as " ". toUpperCase() uses the default locale.
        return TextUtils.isEmpty(character) ? "#" : character.toUpperCase();
    }

    public void setCharacter(String character) {
        // Stores the case as given; getCharacter upper-cases only on read, so the field and the
        // getter can differ.
        this.character = character;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOccupationcategory() {
        return occupationcategory;
    }

    public void setOccupationcategory(String occupationcategory) {
        this.occupationcategory = occupationcategory;
    }

    public String getValidperiod() {
        return validperiod;
    }

    public void setValidperiod(String validperiod) {
        this.validperiod = validperiod;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getMarriage() {
        // Null or empty becomes "", so callers can compare or display without a null check; other
        // text is returned unchanged.
        return TextUtils.isEmpty(marriage) ? "" : marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getPlurality() {
        return plurality;
    }

    public void setPlurality(String plurality) {
        this.plurality = plurality;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIdtypename() {
        return idtypename;
    }

    public void setIdtypename(String idtypename) {
        this.idtypename = idtypename;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPluralityname() {
        return pluralityname;
    }

    public void setPluralityname(String pluralityname) {
        this.pluralityname = pluralityname;
    }

    public String getProvincecode() {
        return provincecode;
    }

    public void setProvincecode(String provincecode) {
        this.provincecode = provincecode;
    }

    public String getProvincename() {
        return provincename;
    }

    public void setProvincename(String provincename) {
        this.provincename = provincename;
    }

    public String getPluralitytype() {
        return pluralitytype;
    }

    public void setPluralitytype(String pluralitytype) {
        this.pluralitytype = pluralitytype;
    }

    public String getOccupationname() {
        return occupationname;
    }

    public void setOccupationname(String occupationname) {
        this.occupationname = occupationname;
    }

    public String getCountyname() {
        return countyname;
    }

    public void setCountyname(String countyname) {
        this.countyname = countyname;
    }

    public String getPluralitycategory() {
        return pluralitycategory;
    }

    public void setPluralitycategory(String pluralitycategory) {
        this.pluralitycategory = pluralitycategory;
    }

    public String getAddressprovince() {
        return addressprovince;
    }

    public void setAddressprovince(String addressprovince) {
        this.addressprovince = addressprovince;
    }

    /**
     * Accessors spell the property AngentCode while the field is agent_code; code looking for
     * getAgentCode will not find it.
     */
    public String getAngentCode() {
        return agent_code;
    }

    public void setAngentCode(String agent_code) {
        this.agent_code = agent_code;
    }

    public String getAddress_city() {
        return address_city;
    }

    public void setAddress_city(String address_city) {
        this.address_city = address_city;
    }

    public String getNativeplace() {
        return nativeplace;
    }

    public void setNativeplace(String nativeplace) {
        this.nativeplace = nativeplace;
    }

    public String getMobile() {
        // Same null-to-empty rule as getMarriage; a mobile of "" and an unset one read alike.
        return TextUtils.isEmpty(mobile) ? "" : mobile;
    }

    public void setMobile(String mobile) {
        // May store null; getMobile hides that by returning "".
        this.mobile = mobile;
    }

    public String getOccupationtype() {
        return occupationtype;
    }

    public void setOccupationtype(String occupationtype) {
        this.occupationtype = occupationtype;
    }

    public String getAddresscounty() {
        return addresscounty;
    }

    public void setAddresscounty(String addresscounty) {
        this.addresscounty = addresscounty;
    }

    public String getCompanyaddress() {
        return companyaddress;
    }

    public void setCompanyaddress(String companyaddress) {
        this.companyaddress = companyaddress;
    }

    public String getDeal() {
        return deal;
    }

    public void setDeal(String deal) {
        this.deal = deal;
    }

    public String getCitycode() {
        return citycode;
    }

    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }

    public String getStarcustomer() {
        // Null or "" becomes "0"; any other text, including values other than "1", is returned as
        // is.
        return TextUtils.isEmpty(starcustomer) ? "0" : starcustomer;
    }

    public void setStarcustomer(String starcustomer) {
        // Accepts any text, null included; getStarcustomer supplies "0" only for null or empty.
        this.starcustomer = starcustomer;
    }

    public String getOccupationcode() {
        return occupationcode;
    }

    public void setOccupationcode(String occupationcode) {
        this.occupationcode = occupationcode;
    }

    public String getWorkplacecode() {
        return workplacecode;
    }

    public void setWorkplacecode(String workplacecode) {
        this.workplacecode = workplacecode;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthdaynoticeread() {
        // Returned raw, so an unset value is null rather than a default off state.
        return birthdaynoticeread;
    }

    public void setBirthdaynoticeread(String birthdaynoticeread) {
        this.birthdaynoticeread = birthdaynoticeread;
    }

    public String getValidperiodcheck() {
        return validperiodcheck;
    }

    public void setValidperiodcheck(String validperiodcheck) {
        this.validperiodcheck = validperiodcheck;
    }

    public String getShebao() {
        return shebao;
    }

    public void setShebao(String shebao) {
        this.shebao = shebao;
    }

    public String getName() {
        // Never returns null: an unset or empty name reads as "".
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountycode() {
        return countycode;
    }

    public void setCountycode(String countycode) {
        this.countycode = countycode;
    }

    public String getEmail() {
        // Unlike the mobile getter, this returns null when unset.
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSex() {
        // Null or empty sex reads as ""; other values are passed through without mapping.
        return TextUtils.isEmpty(sex) ? "" : sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonno() {
        return personno;
    }

    public void setPersonno(String personno) {
        this.personno = personno;
    }

    public String getIdno() {
        // Returned as stored, null included; unlike name or mobile there is no empty-string
        // default.
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getAge() {
        // Age is text like every other field here and is not derived from birthday or
        // between_birth.
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }
}
