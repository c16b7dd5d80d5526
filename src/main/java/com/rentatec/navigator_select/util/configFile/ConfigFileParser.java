/*
 * SAX handler for the config file: each section element creates its holder object, and excluded
 * elements add entries to the section that is currently open. The section field tracks that open
 * section from its start tag to its end tag, so excluded entries outside any section are dropped.
 * The getters are read after parsing; a repeated section replaces the earlier holder along with
 * its entries.
 */
package com.rentatec.navigator_select.util.configFile;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads config_file.xml, the app configuration the content server hands out:
 * <pre>
 * &lt;config&gt;
 *   &lt;fcd implementation="1"/&gt;
 *   &lt;safetycams&gt;&lt;excluded package="..."/&gt;&lt;/safetycams&gt;
 *   &lt;trafficlive&gt;&lt;excluded package="..."/&gt;&lt;/trafficlive&gt;
 *   &lt;opengl&gt;&lt;excluded device="..."/&gt;&lt;excluded model="..."/&gt;&lt;/opengl&gt;
 * &lt;/config&gt;
 * </pre>
 * A section that is missing gives null.
 */
public class ConfigFileParser extends DefaultHandler {

    private FcdInfo fcdInfo;
    private SafetyCamInfo safetyCamInfo;
    private TrafficLiveInfo trafficLiveInfo;
    private OpenGLExcludedInfo openGlExcludedInfo;
    private String section;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The local name is empty when the parser doesn't process namespaces, so the qualified
        // name is used then.
        String name = localName.length() > 0 ? localName : qName;
        if ("fcd".equals(name)) {
            fcdInfo = new FcdInfo();
            // A missing or non-numeric implementation attribute gives 0; for example
            // implementation=" 2 " gives 2.
            fcdInfo.setFcdImplementation(parseInt(attributes.getValue("implementation")));
        } else if ("safetycams".equals(name)) {
            safetyCamInfo = new SafetyCamInfo();
            section = name;
        } else if ("trafficlive".equals(name)) {
            trafficLiveInfo = new TrafficLiveInfo();
            section = name;
        } else if ("opengl".equals(name)) {
            openGlExcludedInfo = new OpenGLExcludedInfo();
            section = name;
        } else if ("excluded".equals(name) && section != null) {
            String pkg = attributes.getValue("package");
            // In the safetycams and trafficlive sections, excluded elements without a package
            // attribute are skipped.
            if ("safetycams".equals(section) && pkg != null) {
                safetyCamInfo.getExcludedPackageNames().add(pkg);
            } else if ("trafficlive".equals(section) && pkg != null) {
                trafficLiveInfo.getExcludedPackageNames().add(pkg);
            } else if ("opengl".equals(section)) {
                // In the opengl section, one excluded element may carry a device, a model or both,
                // each added to its own list.
                if (attributes.getValue("device") != null) {
                    openGlExcludedInfo.getExcludedDevices().add(attributes.getValue("device"));
                }
                if (attributes.getValue("model") != null) {
                    openGlExcludedInfo.getExcludedModels().add(attributes.getValue("model"));
                }
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName.length() > 0 ? localName : qName;
        // Only the end tag of the open section clears it; end tags of excluded elements leave it
        // set.
        if (name.equals(section)) {
            section = null;
        }
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public FcdInfo getFcdInfo() {
        return fcdInfo;
    }

    public SafetyCamInfo getSafetyCamInfo() {
        return safetyCamInfo;
    }

    public TrafficLiveInfo getTrafficLiveInfo() {
        return trafficLiveInfo;
    }

    public OpenGLExcludedInfo getOpenGlExcludedInfo() {
        return openGlExcludedInfo;
    }
}
