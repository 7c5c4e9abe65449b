/*
 * Writes the full-sync XML for one target to a file, using the same target and output properties
 * as GenerateCodeIdMapAction, read in init. The target is checked before the file is opened, so an
 * unknown target fails without touching the output file. Writing is delegated to
 * ISyncLogic.writeFullSyncXML, and the database service is closed in a finally block.
 */
package com.cybozu.common.sync.async;

import com.cybozu.common.async.AbstractJob;
import com.cybozu.common.async.JobRequest;
import com.cybozu.common.async.JobResponse;
import com.cybozu.common.db.context.S2Util;
import com.cybozu.common.core.util.EnumUtil;
import com.cybozu.common.sync.SyncTarget;
import com.cybozu.common.sync.db.ISyncDatabaseService;
import com.cybozu.common.sync.logic.ISyncLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.lang.Validate;

public class GenerateXMLAction extends AbstractJob{

    private static final String TARGET_KEY = "common.directory.sync.target";
    private static final String OUTPUT_KEY = "common.directory.sync.output";

    private String targetValue;
    private String outputPath;

    @Override
    public void init() throws Exception {
        targetValue = System.getProperty(TARGET_KEY);
        outputPath = System.getProperty(OUTPUT_KEY);
        // A missing property throws IllegalArgumentException here, before run is called.
        Validate.notNull(targetValue);
        Validate.notNull(outputPath);
    }

    @Override
    public void run(JobRequest param, JobResponse rsp) throws Exception {

        SyncTarget target = EnumUtil.valueOfOrElseIgnoreCase(SyncTarget.class, targetValue, null);
        File outputFile = new File(outputPath);
        try {
            if (target == null) {
                throw new RuntimeException("not found target :" + targetValue);
            }
            // The inner try-with-resources closes the file before the outer finally closes the
            // database service.
            try (OutputStream os = new FileOutputStream(outputFile)) {
                ISyncLogic syncLogic = S2Util.getComponent(ISyncLogic.class);
                syncLogic.writeFullSyncXML(target, os, 0L);
                os.flush();
            }
        } finally {
            ISyncDatabaseService sds = S2Util.getComponent(ISyncDatabaseService.class);
            sds.close();
        }

    }
}
