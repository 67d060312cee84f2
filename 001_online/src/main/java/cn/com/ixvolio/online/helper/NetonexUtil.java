package cn.com.ixvolio.online.helper;

import java.io.File;
import java.io.FilenameFilter;

import org.apache.log4j.Logger;
import org.springframework.ui.ModelMap;

public class NetonexUtil {

    private static Logger logger = Logger.getLogger(NetonexUtil.class);

    public static void setNetonexObject(ModelMap modelMap) {
        String os = System.getProperty("os.name");
        logger.debug("os name = " + os);

        // Windows 平台
        if (os == null || os.startsWith("Windows")) {
            String version = "1.3.6.0";
            modelMap.put("netonex_version", version);
            modelMap.put("netonex32", "NetONEX32.v" + version + ".cab");
            // The object_ values append the version with its dots turned into commas, for example
            // "NetONEX32.v1.3.6.0.cab#Version=1,3,6,0".
            modelMap.put("object_NetONEX32",
                "NetONEX32.v" + version + ".cab#Version=" + version.replaceAll("\\.", ","));
            modelMap.put("netonex64", "NetONEX64.v" + version + ".cab");
            modelMap.put("object_NetONEX64", "NetONEX64.v" + version + ".cab#Version="
                                             + version.replaceAll("\\.", ","));
            modelMap.put("npnetone", "npNetONE.v" + version + ".msi");
            return;
        }
        // mac 平台
        if (os.startsWith("Mac OS ")) {
            return;
        }

        // Linux 平台
        File inc = new File("/usr/local/inc/activex/");
        // On other systems, names come from the .cab and .msi files found in this directory. If
        // none match, or the directory is missing, the keys stay absent.
        String[] filenames = inc.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".cab") || name.endsWith(".msi");
            }
        });
        String version = "1.3.6.0";
        for (int i = 0; filenames != null && i < filenames.length; i++) {
            // If several files match a prefix, the last one in listing order wins, and
            // netonex_version comes from whichever 32- or 64-bit package was seen last; File.list
            // does not guarantee an order.
            if (filenames[i].startsWith("NetONEX32.v")) {
                modelMap.put("netonex32", filenames[i]);
                version = filenames[i].substring("NetONEX32.v".length(),
                    filenames[i].lastIndexOf("."));
                modelMap.put("netonex_version", version);
                modelMap.put("object_NetONEX32", filenames[i] + "#Version="
                                                 + version.replaceAll("\\.", ","));
            }
            if (filenames[i].startsWith("NetONEX64.v")) {
                modelMap.put("netonex64", filenames[i]);
                version = filenames[i].substring("NetONEX32.v".length(),
                    filenames[i].lastIndexOf("."));
                modelMap.put("netonex_version", version);
                modelMap.put("object_NetONEX64", filenames[i] + "#Version="
                                                 + version.replaceAll("\\.", ","));
            }
            // npnetone takes the file name as it is; no version is parsed from it.
            if (filenames[i].startsWith("npNetONE.v")) {
                modelMap.put("npnetone", filenames[i]);
            }
        }
    }
}
