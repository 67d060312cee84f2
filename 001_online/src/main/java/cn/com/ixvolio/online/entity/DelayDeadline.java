/*
 * Holds one nullable integer deadline, measured in days per its comment, plus a fixed name
 * constant.
 */
package cn.com.ixvolio.online.entity;

public class DelayDeadline {

	public static final String SYS_NAME = "certificate_delay_deadline";
	private Integer deadline; // 1 一天, 7 一周， 14两周， 30一个月
	public Integer getDeadline() {
		return deadline;
	}
	public void setDeadline(Integer deadline) {
		this.deadline = deadline;
	}
	
}
