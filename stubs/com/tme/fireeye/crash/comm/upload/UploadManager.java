// Stand-in for the FireEye crash SDK's report uploader: nothing is uploaded; reports go to the app's own log.
package com.tme.fireeye.crash.comm.upload;

public class UploadManager {
}
