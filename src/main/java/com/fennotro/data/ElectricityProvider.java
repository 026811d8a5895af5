package com.fennotro.data;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One electricity board the user can pay a bill to: its operator ID, name, icon file name, the
 * icon once downloaded, the kind of extra field it needs (electricity_parameter, an
 * ElectricityParameterType value or "0" for none) and the choices of that field (data_list, e.g.
 * the cities). It is an Operator with those two additions, so the operator look-ups of AppUtils
 * serve provider lists too. Provider lists travel to SelectProvider as a Serializable extra; the
 * bitmap is left out of the copy.
 */
public class ElectricityProvider extends Operator {

    // The backend's operator IDs of the boards whose consumer number has its own name (K number,
    // CA number, service number ...). The backend stand-in's data uses the same IDs.
    public static final String AJMER_VIDYUT = "201";
    public static final String ASSAM_POWER = "202";
    public static final String ASSAM_POWER_NON = "203";
    public static final String BANGALORE_ELECTRICITY = "204";
    public static final String BHARATPUR_ELECTRICITY = "205";
    public static final String BIKANER_ELECTRICITY = "206";
    public static final String BRIHAN_MUMBAI = "207";
    public static final String BSES_RAJDHANI = "208";
    public static final String BSES_YAMUNA = "209";
    public static final String CESC = "210";
    public static final String CHAMUNDESHWARI_ELECTRICITY = "211";
    public static final String CHHATTISGRAH_ELECTRICITY = "212";
    public static final String DAKSHIN_GUJARAT = "213";
    public static final String DAKSHIN_HARYANA = "214";
    public static final String DAMAN_DIU = "215";
    public static final String DNH_POWER = "216";
    public static final String EASTERN_POWER_AP = "217";
    public static final String GULBARGA_ELECTRICITY = "218";
    public static final String HUBLI_ELECTRICITY = "219";
    public static final String INDIA_POWER_ASANSOL = "220";
    public static final String JAIPUR_VIDYUT = "221";
    public static final String JAMSHEDPUR_UTILITIES = "222";
    public static final String JHARKHAND_BIJLI = "223";
    public static final String JODHPUR_VIDYUT = "224";
    public static final String KANPUR_ELECTRICITY = "225";
    public static final String KOTA_ELECTRICITY = "226";
    public static final String MADHYA_GUJARAT_VIJ = "227";
    public static final String MEGHALAYA_POWER = "228";
    public static final String MSEDCL = "229";
    public static final String MUZAFFARPUR_VIDYUT = "230";
    public static final String NOIDA_POWER = "231";
    public static final String NORTH_BIHAR = "232";
    public static final String ODISHA_DISCOMS = "233";
    public static final String PASCHIM_GUJARAT = "234";
    public static final String PUNJAB_STATE_POWER = "235";
    public static final String RELIANCE_ENERGY = "236";
    public static final String SNDL_NAGPUR = "237";
    public static final String SOUTHERN_POWER_AP = "238";
    public static final String SOUTH_BIHAR = "239";
    public static final String TATA_POWER_DDL = "240";
    public static final String TATA_POWER_MUMBAI = "241";
    public static final String TN_ELECTRICITY = "242";
    public static final String TORRENT_POWER = "243";
    public static final String TP_AJMER = "244";
    public static final String TRIPURA_ELECTRICITY = "245";
    public static final String UP_POWER_RURAL = "246";
    public static final String UP_POWER_URBAN = "247";
    public static final String UTTARAKHAND_POWER = "248";
    public static final String UTTAR_GUJARAT = "249";
    public static final String UTTAR_HARYANA = "250";
    public static final String WB_ELECTRICITY = "251";

    public String electricity_parameter;
    public ArrayList<String> data_list;

    public ElectricityProvider(String operator_id, String operator_name, String image_name, Bitmap operator_image, String electricity_parameter, ArrayList<String> data_list) {
        super(operator_id, operator_name, image_name, operator_image);
        this.electricity_parameter = electricity_parameter;
        this.data_list = data_list;
    }

    public String getElectricity_parameter() {
        return electricity_parameter;
    }

    public ArrayList<String> getData_list() {
        return data_list;
    }
}
