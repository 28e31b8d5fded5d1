package com.zaldefen.scdp.framework.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * A scheduled job: the job class (a BaseQuartzJob), its cron expression and the data handed to
 * the job.
 * isVoid is declared here, not in BaseEntity, because queries test for it among the class's own
 * fields.
 */
@Entity
@Table(name = "SCDP_JOB_BEAN_CFG")
public class ScdpJobBeanCfg extends BaseEntity {

	@Column(name = "job_name", length = 200)
	private String jobName;

	@Column(name = "job_class", length = 255)
	private String jobClass;

	@Column(name = "cron_expression", length = 100)
	private String cronExpression;

	// 1 runs the job on the cluster scheduler in product mode; never null
	@Column(name = "run_within_cluster", nullable = false)
	private Integer runWithinCluster = 0;

	// 0 schedules the job paused; never null
	@Column(name = "auto_startup", nullable = false)
	private Integer autoStartup = 1;

	@Column(name = "company_code", length = 50)
	private String companyCode;

	@Column(name = "log_run_hist")
	private Integer logRunHist;

	// extra job data as a JSON object
	@Lob
	@Column(name = "job_params")
	private String jobParams;

	@Column(name = "is_void")
	private Integer isVoid;

	public String getJobName() {
		return jobName;
	}

	public void setJobName(String jobName) {
		this.jobName = jobName;
	}

	public String getJobClass() {
		return jobClass;
	}

	public void setJobClass(String jobClass) {
		this.jobClass = jobClass;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Integer getRunWithinCluster() {
		return runWithinCluster;
	}

	public void setRunWithinCluster(Integer runWithinCluster) {
		this.runWithinCluster = runWithinCluster;
	}

	public Integer getAutoStartup() {
		return autoStartup;
	}

	public void setAutoStartup(Integer autoStartup) {
		this.autoStartup = autoStartup;
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public Integer getLogRunHist() {
		return logRunHist;
	}

	public void setLogRunHist(Integer logRunHist) {
		this.logRunHist = logRunHist;
	}

	public String getJobParams() {
		return jobParams;
	}

	public void setJobParams(String jobParams) {
		this.jobParams = jobParams;
	}

	public Integer getIsVoid() {
		return isVoid;
	}

	public void setIsVoid(Integer isVoid) {
		this.isVoid = isVoid;
	}

}
