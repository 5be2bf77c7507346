package com.talronia.msdk.api.sdk;

import com.galratro.core.UnionApplication;

/**
 * sdk-define，所有game需要接入的Application
 */
public class HTApplication extends UnionApplication {
}
