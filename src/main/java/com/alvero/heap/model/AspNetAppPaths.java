/*
 * Fills AppDomainKey.appPath from heap objects of System.Web.HttpRuntime. Each object's
 * _appDomainId string is matched against the domain names, and its _appDomainAppPath string is
 * stored on the first key that matches.
 */
package com.alvero.heap.model;

import com.alvero.snapshot.BitIterator;
import com.alvero.heap.writer.VmObjectReader;
import java.util.Set;

class AspNetAppPaths {
    
    public static void assignAppPaths(HeapSnapshot ls, Set<AppDomainKey> domains) {
        int httpRuntimeNode = ls.findClassId("System.Web.HttpRuntime");
        // findClassId returns 0 when the class is absent, and then no key is touched.
        if (httpRuntimeNode == 0)
            return;

        for (BitIterator i = DominatorSets.getDominatedSet(ls.getAllObjects(), true, httpRuntimeNode).iterator(); i.advance(); ) {
            // Each object is read inside its own try, so an unreadable object is skipped without
            // stopping the loop. A matched key may still get a null path.
            try {
                int hnode = i.getCurrent();
                String domainName = VmObjectReader.readStringField(ls, hnode, "_appDomainId", null, true);
                if (domainName == null)
                    continue;

                for (AppDomainKey key : domains) {
                    if (!key.getName().equals(domainName))
                        continue;
                    key.appPath =  VmObjectReader.readStringField(ls, hnode, "_appDomainAppPath", null, true);
                    break;
                }
            } catch (Exception ignore) {
            }
        }
    }
}
