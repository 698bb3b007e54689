// Stand-in for the FireEye crash SDK's crash database: crashes are recorded into the app's own log instead.
package com.tme.fireeye.crash.comm.db;

public class DbManager {
}
