/*
 * Keeps a reference to the running activity in a private static field: onCreate stores the
 * instance and onDestroy clears it back to null.
 */
package com.zenrevik.h5

import android.app.Activity
import android.os.Bundle

class TestKotlion : Activity() {
    companion object {
        private var instance: TestKotlion? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        instance = this

    }

    override fun onDestroy() {
        super.onDestroy()
        instance = null
    }
}
