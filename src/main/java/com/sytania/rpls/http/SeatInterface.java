/*
 * Builds the seat server's endpoint URLs and sends each lookup as an asynchronous JSON POST
 * through OKHttpManager, packing the parameters into a string map that Gson turns into a JSON
 * object. The calls walk down a hierarchy of hall, floor, area, row and column, each taking
 * identifiers chosen at the level above. The last call requests the data for one seat.
 */
package com.sytania.rpls.http;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class SeatInterface {

    /**
     * Read from the seat.server system property when set, otherwise the default; it is evaluated
     * once when the class loads, so later changes to the property have no effect.
     */
    public static final String IP=System.getProperty("seat.server", "http://203.0.113.10/bluetooth");

    public static Call getHallList(OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/hall/list";
        // Passing null makes postJson send {} as the body.
        return OKHttpManager.syncPostJson(url,null,myCallback);
    }

    public static Call getFloorList(String hallId,OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/floor/list";
        Map<String,String> args=new HashMap<>();
        args.put("hallId",hallId);
        return  OKHttpManager.syncPostJson(url,args,myCallback);
    }

    public static Call getAreaList(String hallId,String floorName,OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/area/list";
        Map<String,String> args=new HashMap<>();
        args.put("hallId",hallId);
        args.put("floorName",floorName);
        return OKHttpManager.syncPostJson(url,args,myCallback);
    }

    public static Call getRowList(String areaId,OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/row/list";
        Map<String,String> args=new HashMap<>();
        args.put("areaId",areaId);
        return OKHttpManager.syncPostJson(url,args,myCallback);
    }

    public static Call getNoList(String areaId,String row,OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/column/list";
        Map<String,String> args=new HashMap<>();
        args.put("areaId",areaId);
        args.put("row",row);
        return OKHttpManager.syncPostJson(url,args,myCallback);
    }

    public static Call downloadSeatData(String areaId,String row,String no,OKHttpManager.MyCallback myCallback){
        String url=IP+"/api/app/seat/download/data";
        Map<String,String> args=new HashMap<>();
        args.put("areaId",areaId);
        args.put("row",row);
        // The seat number argument is sent under the key column, the same level the column list
        // endpoint returns.
        args.put("column",no);
        return OKHttpManager.syncPostJson(url,args,myCallback);
    }
}
