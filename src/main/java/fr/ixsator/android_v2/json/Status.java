/*
 * Holds a status Code string, an int ExecutionTime and a comment string that is exposed through
 * accessors named for bike station status.
 */
package fr.ixsator.android_v2.json;

public class Status {
		private String Code;
		private int ExecutionTime;
		private String comment;//holds the bike station status


		/**
		 * This getter and its setter read and write the field named comment; there is no
		 * BikeStationStatus field.
		 */
		public String getBikeStationStatus() {
				return comment;
		}

		public String getCode() {
				return Code;
		}

		public int getExecutionTime() {
				return ExecutionTime;
		}
		
		public void setBikeStationStatus(String BikeStationStatus) {
				this.comment = BikeStationStatus;
		}

		public void setCode(String Code) {
				this.Code = Code;
		}

		public void setExecutionTime(int ExecutionTime) {
				this.ExecutionTime = ExecutionTime;
		}
}
