/*
 * Maps fixed job names to constructors of CompanionJob implementations and returns a fresh job
 * object on each lookup. Callers can check a name with isValidJob, list the names with getAllJobs,
 * or resolve a name exactly or case-insensitively. An unknown name gives null rather than an
 * exception.
 */
package com.ixmevex.ccm.jobs.Basecode;

import com.ixmevex.ccm.jobs.ArchitectJob;
import com.ixmevex.ccm.jobs.Bard;
import com.ixmevex.ccm.jobs.CropfarmerJob;
import com.ixmevex.ccm.jobs.DeliverymanJob;
import com.ixmevex.ccm.jobs.DemolitionistJob;
import com.ixmevex.ccm.jobs.Jobless;
import com.ixmevex.ccm.jobs.LumberjackJob;
import com.ixmevex.ccm.jobs.Paege;
import com.ixmevex.ccm.jobs.Soldier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class AcceptedJobs {
    /**
     * Keys are case-sensitive, and each Supplier builds a new object on every call, so no two
     * lookups share a job instance.
     */
    private static final Map<String, Supplier<CompanionJob>> JOB_MAP = new HashMap<>();

    static {
        JOB_MAP.put("Jobless", Jobless::new);
        JOB_MAP.put("Deliveryman", DeliverymanJob::new);
        JOB_MAP.put("Cropfarmer", CropfarmerJob::new);
        JOB_MAP.put("Lumberjack", LumberjackJob::new);
        JOB_MAP.put("Soldier", Soldier::new);
        JOB_MAP.put("Bard", Bard::new);
        JOB_MAP.put("Paege", Paege::new);
        JOB_MAP.put("Demolitionist", DemolitionistJob::new);
        JOB_MAP.put("Architect", ArchitectJob::new);
    }

    public static boolean isValidJob(String jobName) {
        return JOB_MAP.containsKey(jobName);
    }

    public static List<String> getAllJobs() {
        // Returns a copy of the key set, so callers may change it freely; its order follows
        // HashMap iteration and is not fixed.
        return new ArrayList<>(JOB_MAP.keySet());
    }

    public static CompanionJob getJobByName(String jobName) {
        Supplier<CompanionJob> supplier = JOB_MAP.get(jobName);
        return supplier != null ? supplier.get() : null;
    }
    
    /**
     * Example: "LUMBERJACK" or "lumberJack" becomes "Lumberjack" and matches. Only keys written as
     * one capital followed by lowercase letters can be reached this way.
     */
    public static CompanionJob getJobByLCaseName(String jobName) {
        if (jobName == null || jobName.isEmpty()) {
            return null;
        }
        // Capitalize the first letter and make the rest lowercase to match map keys
        String properCaseName = jobName.substring(0, 1).toUpperCase() + jobName.substring(1).toLowerCase();

        Supplier<CompanionJob> supplier = JOB_MAP.get(properCaseName);
        return supplier != null ? supplier.get() : null;
    }
}
