package com.dalvaro.andcode

import android.app.Application

/** The app's Application: the process-wide holder that the screens, services and startup code reach. */
class AndCodeApplication : Application()
