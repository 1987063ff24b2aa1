/*
 * Response model for the floating menu list: a result code, a message and an array of button
 * entries. Entries sort ascending by Sort. bitmap and alarm are transient, which keeps them out of
 * serialization, so they are filled in locally after parsing.
 */
package com.galtevel.ingamesp.floating.network;

import android.graphics.Bitmap;

public class FloatingResultData {
	public int Result = -1;
	public String Message = "";
	public Data[] Data = null;

	public class Data implements Comparable<Data>  {
		public int ButtonNo;
		public int ButtonCode;
		public String ImageUrl;
		public String Link;
		public int LinkType;
		public int Sort;
		public String LanguageCode;
		public int AdvertisingNo;
		public int Sequence;
		public transient Bitmap bitmap;
		/**
		 * alarm 이 있는경우 true 없는경우 false
		 */
		private transient boolean alarm;

		@Override
		public int compareTo(Data aData) {
			// Entries with equal Sort compare as 0, so their relative order depends on the sort
			// routine.
			int ret = 0;
			if (this.Sort < aData.Sort) {
				ret = -1;
			} else if (this.Sort > aData.Sort) {
				ret = 1;
			}
			return ret;
		}
		/**
		 * @return the alarm
		 */
		public boolean getAlarm() {
			return alarm;
		}
		/**
		 * @param alarm the alarm to set
		 */
		public void setAlarm(boolean alarm) {
			this.alarm = alarm;
		}
		
		
	}
}
