/*
 * Holds one mounted partition's device, mount point and total, used and free sizes, all as
 * strings, through plain getters and setters. Setter names differ from getter names: setDevice
 * fills getPartitionDevice, and setTotal, setUsed and setFree fill getTotalPartition,
 * getUsedPartition and getFreePartition.
 */
package com.ralvatro.alinuxtools;

public class Partition 
{
	String partitionDevice;
	String mountPoint;
	String totalPartition;
	String usedPartition;
	String freePartition;
	
	public String getPartitionDevice() {
		return partitionDevice;
	}
	public void setDevice(String partitionDevice) {
		this.partitionDevice = partitionDevice;
	}
	public String getMountPoint() {
		return mountPoint;
	}
	public void setMountPoint(String mountPoint) {
		this.mountPoint = mountPoint;
	}
	public String getTotalPartition() {
		return totalPartition;
	}
	public void setTotal(String totalPartition) {
		this.totalPartition = totalPartition;
	}
	public String getUsedPartition() {
		return usedPartition;
	}
	public void setUsed(String usedPartition) {
		this.usedPartition = usedPartition;
	}
	public String getFreePartition() {
		return freePartition;
	}
	public void setFree(String freePartition) {
		this.freePartition = freePartition;
	}

}
