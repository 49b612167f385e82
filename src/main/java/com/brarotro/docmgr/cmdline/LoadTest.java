/*
 * Command-line load generator against a remote document-management server, or, when the first
 * argument is "wf", against the workflow service. In document mode it creates a folder path under
 * a random numbered name and fills in the deepest folder's second index when it is empty. It then
 * creates a document there with two fixed index values, uploads file content and an optional
 * full-text sidecar, unlocks the version and logs running throughput. In workflow mode wfLoad
 * creates a batch of work items and polls until none can be found, logging insert and completion
 * times. Any exception ends the run after being logged.
 */
package com.brarotro.docmgr.cmdline;

import com.brarotro.docmgr.remote.IpiDocmgrFactory;
import com.brarotro.docmgr.remote.IpiDocmgrFactoryUtil;
import com.brarotro.docmgr.remote.Resource;
import com.brarotro.docmgr.remote.ResourceHelperSession;
import com.brarotro.docmgr.remote.ResourceHelperSessionHome;
import com.brarotro.docmgr.remote.ResourceHome;
import com.brarotro.docmgr.util.FileData;
import com.brarotro.docmgr.util.ResourceData;
import com.brarotro.tools.remote.OutputLogger;
import com.brarotro.workflow.remote.IpiWorkflowFactory;
import com.brarotro.workflow.remote.IpiWorkflowFactoryHome;
import com.brarotro.workflow.remote.WorkflowClient;
import com.brarotro.workflow.remote.Workitem;
import com.brarotro.workflow.remote.WorkitemHome;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.Handle;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public final class LoadTest {
    public static void main(String[] args) {
        // Five or six arguments are accepted; with any other count the usage line is printed and
        // nothing else runs.
        if (args.length != 5 && args.length != 6) {
            OutputLogger.println("LoadTest server library user pass FolderPrefix [root]");

            return;
        }

        try {
            String root = "";

            // Without a sixth argument folders are created under the backslash root.
            if (args.length < 6) {
                root = "\\";
            } else {
                root = args[5];
            }

            // JNDI settings are stored as system properties before any remote lookup, so an
            // InitialContext created afterwards, as in wfLoad, uses this fixed local server and
            // login.
            System.setProperty("java.naming.provider.url", "t3://localhost:7001");
            System.setProperty("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");
            System.setProperty("java.naming.security.principal", "admin");
            System.setProperty("java.naming.security.credentials", "<password>");

            if (args[0].equals("wf")) {
                // Workflow mode runs one batch of 100 work items and skips the document test
                // entirely.
                wfLoad(100);

                return;
            }

            IpiDocmgrFactory fact = IpiDocmgrFactoryUtil.getRemoteFactory();
            ResourceHome home = fact.getResourceHome();
            ResourceHelperSessionHome helperHome = fact.getResourceHelperSessionHome();
            // cnt and bytes accumulate over the whole run and feed the rate report after each
            // document.
            int cnt = 0;
            long bytes = 0;
            ResourceHelperSession helper = helperHome.create();
            Date now, startD = new Date();
            long rate, secs, rateB, startT = startD.getTime(), nowT;

            // Three nested loops create 100 x 100 x 10 = 100,000 documents, with a garbage
            // collection after every 10 documents and a one-second pause after every 1,000.
            for (int i = 0; i < 100; i++) {
                for (int j = 0; j < 100; j++) {
                    for (int k = 0; k < 10; k++) {
                        // Both values are random per document, so folder numbers fall in 0..99 and
                        // titles run from "Doc 0" to "Doc 14".
                        String folderNum = (int) (Math.random() * 100) + "";
                        String docTitle = "Doc " + (int) (Math.random() * 15);

                        // Create full folder path in one call
                        ArrayList all = new ArrayList();
                        ArrayList allHandles = new ArrayList();
                        // For example, root "\", prefix "Load" and folderNum "42" give "\[Order]Load42".
                        String folderPath = root + "[Order]" + args[4] + folderNum;

                        OutputLogger.println("fpath1 = " + folderPath);
                        OutputLogger.println("Creating: " + folderPath);

                        allHandles.addAll(helper.createFolderPath(folderPath));

                        // The helper returns EJB handles for the folders along the path, and each
                        // is turned back into a Resource stub through PortableRemoteObject.narrow.
                        for (int h = 0; h < allHandles.size(); h++) {
                            all.add(PortableRemoteObject.narrow(((Handle) allHandles.get(
                                        h)).getEJBObject(), Resource.class));
                        }

                        // The last folder of the path holds the new document
                        Resource folder = (Resource) all.get(all.size() - 1);
                        ResourceData data = folder.getData();

                        // When the folder's second index is empty it is filled from the first and
                        // written back, so the update happens only for folders whose index[1] has
                        // not been set yet.
                        if (data.index[1].equals("")) {
                            data.index[1] = data.index[0];
                            folder.setData(data);
                            OutputLogger.println("Added Resource: " + data.id);
                        }

                        // The lists are rebuilt for each document, so clearing them only drops
                        // references early.
                        all.clear();
                        allHandles.clear();

                        // Create a document in the folder
                        Resource doc = home.createDocument(folder.getId(), docTitle);

                        // The new document's data is read, two index slots are set, and the whole
                        // record is written back with setData.
                        data = doc.getData();
                        data.index[9] = "Doc Type 1";
                        data.index[8] = "2/1/2001";
                        doc.setData(data);

                        // Pick the file content for the document
                        File fil;
                        String fName;

                        switch ((int) (Math.random() * 16)) {
                            case 0:
                                fName = "c:\\temp\\big2.tif";

                                break;

                            case 1:
                                fName = "c:\\temp\\big3.tif";

                                break;

                            case 2:
                                fName = "c:\\temp\\big6.tif";

                                break;

                            case 3:
                                fName = "c:\\temp\\1.tif";

                                break;

                            case 4:
                                fName = "c:\\temp\\1.pdf";

                                break;

                            case 5:
                                fName = "c:\\temp\\2.pdf";

                                break;

                            case 6:
                                fName = "c:\\temp\\1.xls";

                                break;

                            case 7:
                                fName = "c:\\temp\\1.doc";

                                break;

                            case 8:
                                fName = "c:\\temp\\1.htm";

                                break;

                            case 9:
                                fName = "c:\\temp\\2.htm";

                                break;

                            case 10:
                                fName = "c:\\temp\\1.html";

                                break;

                            case 11:
                                fName = "c:\\temp\\2.html";

                                break;

                            case 12:
                                fName = "c:\\temp\\3.html";

                                break;

                            case 14:
                                fName = "c:\\temp\\1.xml";

                                break;

                            case 15:
                                fName = "c:\\temp\\2.xml";

                                break;

                            default:
                                fName = "c:\\temp\\1.txt";

                                break;
                        }

                        fName = "c:\\apps\\test.txt";

                        fil = new File(fName);

                        FileInputStream inFile = new FileInputStream(fil);

                        FileData df = new FileData();

                        // The buffer is sized from the file length cast to int and filled by one
                        // read call, and the same length is added to bytes for the throughput
                        // figure.
                        df.data = new byte[(int) fil.length()];
                        bytes += fil.length();
                        inFile.read(df.data);
                        inFile.close();

                        // The extension is the text after the last dot, for example "txt" for
                        // "c:\apps\test.txt"; with no dot, lastIndexOf gives -1 and the whole name
                        // is used.
                        df.extension = fName.substring(fName.lastIndexOf('.') + 1);

                        OutputLogger.println("id=" + doc.getId() + ", size=" + fil.length());
                        doc.putFile(df);

                        // create the full text
                        fil = new File(fName + ".txt");

                        // Full text is uploaded only when a sidecar named after the content file
                        // plus ".txt" exists, for example "test.txt.txt".
                        if (fil.exists()) {
                            OutputLogger.println("Adding Fulltext: " + fil.getName());

                            byte[] ftbytes = new byte[(int) fil.length()];

                            inFile = new FileInputStream(fil);
                            inFile.read(ftbytes);
                            inFile.close();
                            doc.putFullText(ftbytes);
                        }

                        // Report rate for document creation
                        cnt++;

                        now = new Date();
                        nowT = now.getTime();
                        // rate is the average milliseconds per document since start, and secs is
                        // the whole elapsed seconds, raised to 1 when under a second so the
                        // bytes-per-second division never divides by zero. For example, 10
                        // documents and 20,000 bytes after 5,000 ms give 500 ms/doc and 4,000 b/s.
                        rate = (nowT - startT) / cnt;
                        secs = (nowT - startT) / 1000;

                        if (secs == 0) {
                            secs = 1;
                        }

                        rateB = bytes / secs;

                        // The current version is unlocked only after the data, the file and any
                        // full text have been written.
                        doc.unlockCurrentVersion();
                        OutputLogger.println(cnt + ": " + bytes + " id=" + doc.getId());
                        OutputLogger.println("Rate: " + rate + " ms/doc " + rateB + " b/s");
                    }

                    System.gc();
                }

                // Exceptions from the sleep are ignored so a pause never ends the run.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Any failure in setup or in a single document stops the whole run, leaving only the
            // message and stack trace.
            OutputLogger.println(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Creates n work items through a WorkflowClient and records their primary keys. It then polls
     * every 500 ms until none of them can be found, logging the total insert time and the time
     * until all have disappeared.
     */
    static void wfLoad(int n) throws Exception {
        InitialContext ic = new InitialContext();
        Object obj = ic.lookup("ejb/IpiWorkflowFactoryRemote");
        IpiWorkflowFactoryHome factH = (IpiWorkflowFactoryHome) PortableRemoteObject.narrow(
                obj, IpiWorkflowFactoryHome.class);
        IpiWorkflowFactory fact = factH.create();
        WorkflowClient cl = fact.getWorkflowClientHome().create();
        Date now, startD = new Date();
        long rate, startT = startD.getTime(), nowT;
        ArrayList items = new ArrayList();

        for (int i = 0; i < n; i++) {
            HashMap props = new HashMap();

            props.put("cnt", Integer.toString(i));

            // Odd counters get leg "A" and even ones "B", so n = 100 yields 50 of each.
            if ((i % 2) == 1) {
                props.put("leg", "A");
            } else {
                props.put("leg", "B");
            }

            Handle wh = cl.createWorkitem("Test", "Start", props, null, null, 5);
            Workitem wi = (Workitem) PortableRemoteObject.narrow(wh.getEJBObject(), Workitem.class);

            // Only primary keys are kept, and polling later looks each one up again through the
            // WorkitemHome.
            items.add(wi.getPrimaryKey());
        }

        now = new Date();
        nowT = now.getTime();
        // rate is the total elapsed time for all n inserts, not a per-item value.
        rate = (nowT - startT);
        OutputLogger.println("Insert Rate: " + rate + "ms / " + n);

        WorkitemHome whome = fact.getWorkitemHome();

        while (true) {
            // wait for all items to complete
            Thread.sleep(500);

            Iterator i = items.iterator();

            // Keys are checked in order. A FinderException marks that item as gone, so it is
            // removed and iteration restarts on a fresh iterator, avoiding a
            // ConcurrentModificationException. The first key still found ends this pass until the
            // next sleep.
            while (i.hasNext()) {
                Object pk = i.next();

                try {
                    // The cast assumes primary keys are Integer values.
                    whome.findByPrimaryKey((Integer) pk);
                } catch (FinderException ex) {
                    items.remove(pk);
                    i = items.iterator();

                    continue;
                }

                break;
            }

            if (items.size() == 0) {
                break;
            }
        }

        now = new Date();
        nowT = now.getTime();

        // rate2 is measured from the same start time, so it includes the insert time.
        long rate2 = (nowT - startT);

        OutputLogger.println("Insert Rate: " + rate + "ms / " + n + ", Completion range: " +
            rate2 + "ms/" + n);
    }
}
