/*
 * Holds two scheduler bean names as string constants, one in-memory and one clustered.
 */
package com.zaldefen.scdp.framework.attributes;

public class JobAttribute {
    // 内存调度器
    public static final String RAM_SCHEDULER = "scdpQuartzRAMScheduler";
    // 集群调度器
    public static final String CLUSTER_SCHEDULER = "scdpQuartzClusterScheduler";
}
