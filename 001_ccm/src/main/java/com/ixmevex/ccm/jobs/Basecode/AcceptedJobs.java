/*
 * Keeps a fixed registry from job name to a constructor for each CompanionJob, filled once when
 * the class loads. Callers check a name, list the names or ask for a job by name, and each request
 * builds a fresh object, so two callers never get the same job instance.
 */
package com.ixmevex.ccm.jobs.Basecode;

import com.ixmevex.ccm.jobs.CropfarmerJob;
import com.ixmevex.ccm.jobs.DeliverymanJob;
import com.ixmevex.ccm.jobs.Jobless;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Soldier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class AcceptedJobs {

    private static final Map<String, Supplier<CompanionJob>> JOB_MAP = new HashMap<>();

    static {
        JOB_MAP.put("Jobless", Jobless::new);
        JOB_MAP.put("Deliveryman", DeliverymanJob::new);
        JOB_MAP.put("Cropfarmer",CropfarmerJob::new);
        JOB_MAP.put("Lumberjack",LumberjackJob::new);
        JOB_MAP.put("Soldier",Soldier::new);
    }

    // Check if a job name is valid
    public static boolean isValidJob(String jobName) {
        return JOB_MAP.containsKey(jobName);
    }

    // Get list of all job names
    public static List<String> getAllJobs() {
        // HashMap keys have no set order, so the returned list order is not fixed.
        return new ArrayList<>(JOB_MAP.keySet());
    }

    // Get a job instance by name
    public static CompanionJob getJobByName(String jobName) {
        Supplier<CompanionJob> supplier = JOB_MAP.get(jobName);
        // Names must match a key exactly, case included; an unknown name returns null instead of
        // throwing.
        return supplier != null ? supplier.get() : null;
    }
}
