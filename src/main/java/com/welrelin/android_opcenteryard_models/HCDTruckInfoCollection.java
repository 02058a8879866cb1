package com.welrelin.android_opcenteryard_models;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

    public class HCDTruckInfoCollection{
        public int getCount() {

            // HCDTruckList starts as null, so getCount and AddRecord need setHCDTruckList called
            // first.
            return this.HCDTruckList.size();
        }
        /**
         * Formats as MM/dd/yyyy HH:mm:ss on a 24-hour clock in the device's default time zone. The
         * date is when the collection was made (the list received), unless the reply carries one.
         */
        public String getLastGoodRetreival() {
            SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            return formatter.format(LastGoodRetreivel);
        }
        private Date LastGoodRetreivel = new Date();
        public List<HCDTruck> HCDTruckList;
        public List<HCDTruck> HCDTruckList()
        {
            return HCDTruckList;
        }
        public void setHCDTruckList(List<HCDTruck> HCDTrucks){
            this.HCDTruckList = HCDTrucks;
        }
        public void AddRecord(HCDTruck truckInfo)
        {
            this.HCDTruckList.add(truckInfo);
        }
    }
