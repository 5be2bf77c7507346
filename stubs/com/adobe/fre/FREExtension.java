// Stand-in for the Adobe AIR runtime's FREExtension: the class AIR loads by its initializer name.
package com.adobe.fre;

public interface FREExtension {
    void initialize();

    FREContext createContext(String contextType);

    void dispose();
}
