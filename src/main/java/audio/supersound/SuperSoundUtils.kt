/*
 * Prepares and uses the native libraries and model resources that SuperSoundJni instances load
 * from the app cache directory. init checks that both .so files exist and that the stored resource
 * version is 4. If either check fails, it queues extraction on KwThreadPool, which copies
 * ABI-specific libraries out of assets, unzips the resource archive into hsr_res and then records
 * version 4. createSqInstance and createHrsInstance build native instances from fixed paths under
 * the same cache directory, so they depend on that background work having finished; nothing here
 * waits for it.
 */
package audio.supersound

import android.content.Context
import android.os.Build
import android.util.Log
import cn.zenrevik.application.App
import cn.zenrevik.base.thread.KwThreadPool
import cn.zenrevik.base.util.CpuUtils
import cn.zenrevik.base.util.FileUtils
import com.tencent.qqmusic.supersound.SuperSoundJni
import logging.Logger
import prefs.PreferenceStore
import java.io.File

object SuperSoundUtils {
    /**
     * Copies the arm64-v8a libraries when the CPU supports V8, otherwise the armeabi-v7a ones when
     * V7 is supported; with neither, no library is copied and only the resource archive is
     * unzipped.
     */
    private fun extractResources(context: Context) {
        val tag = "SuperSoundUtils"
        Log.e(
            tag,
            "SuperSoundUtils extractResource Cpu SupportV8:" + CpuUtils.isSupportV8() + ",supportV7:" + CpuUtils.isSupportV7()
        )
        // The trailing separator lets later names such as "so_file" be appended directly.
        val cacheDir = context.cacheDir.toString() + File.separator
        val soDir = cacheDir + "so_file"
        File(soDir).mkdirs()
        val tfliteSoPath = soDir + File.separator + "libtensorflowlite_jni.so"
        val mnnSoPath = soDir + File.separator + "libMNN_dl.so"
        if (CpuUtils.isSupportV8()) {
            AssetCopier.copyAsset(
                context,
                "tflite/arm64-v8a/libtensorflowlite_jni.so",
                tfliteSoPath
            )
            AssetCopier.copyAsset(
                context,
                "tflite/arm64-v8a/libMNN_dl.so",
                mnnSoPath
            )
        } else if (CpuUtils.isSupportV7()) {
            AssetCopier.copyAsset(
                context,
                "tflite/armeabi-v7a/libtensorflowlite_jni.so",
                tfliteSoPath
            )
            AssetCopier.copyAsset(
                context,
                "tflite/armeabi-v7a/libMNN_dl.so",
                mnnSoPath
            )
        }
        val resDir = cacheDir + "hsr_res"
        // File.delete removes a directory only when it is empty, so a populated hsr_res is not
        // cleared by this line.
        File(resDir).delete()
        AssetCopier.unzipAsset(
            context,
            "res/super_resolution_res.zip",
            resDir
        )
    }

    private fun initResourcesAsync(context: Context) {
        extractResources(context)
        // The version is written only after extraction returns, so an interrupted run leaves no 4
        // and init extracts again next time; this value must match the one init compares against.
        PreferenceStore.putInt("zp_quality", "key_zp_version", 4, false)
    }

    /**
     * Uses a fixed 44100 Hz input with the MNN library and the .enc model, and returns the native
     * handle. The native call writes the output sample rate into outSampleRate[0], which is only
     * logged.
     */
    fun createSqInstance(): Long {
        val cacheDir = App.getApplication().getCacheDir().toString() + File.separator
        val mnnSoPath = cacheDir + "so_file/libMNN_dl.so"
        val irFilePath = cacheDir + "hsr_res/HiFiEffect441.bin"
        val modelPath = cacheDir + "hsr_res/6610924.enc"
        val outSampleRate = IntArray(1)
        // The two existence flags are concatenated with no separator, for example "truetrue".
        Logger.i(
            "SuperSoundUtils",
            "superResolutionSq isExit:" + FileUtils.exists(modelPath) + FileUtils.exists(irFilePath)
        )
        // The fixed arguments 2, 1 and 22 are passed as is; 22 sits in the position where
        // createHrsInstance passes its quality value.
        val instance: Long = SuperSoundJni.supersound_hrs_create_inst(
            44100,
            2,
            1,
            22,
            modelPath,
            mnnSoPath,
            irFilePath,
            1.0f,
            outSampleRate
        )
        Logger.i(
            "SuperSoundUtils",
            "instance 320 : instance:" + instance + " inputSampleRate:44100 modelPath:" + modelPath + " aiLibPath:" + mnnSoPath + " irFilePath:" + irFilePath + " outSampleRate:" + outSampleRate[0]
        )
        return instance
    }

    /**
     * Picks the model file and quality value from bitrate and songQuality, and the IR file from
     * sampleRate, then returns the handle created by SuperSoundJni.
     */
    fun createHrsInstance(bitrate: Int, sampleRate: Int, reserved: Int, songQuality: Int): Long {
        val logTag: String
        val sb: StringBuilder
        val logMessage: String
        var modelPath: String? = null
        val cacheDir =
            App.getApplication().getCacheDir().toString() + File.separator
        val tfliteSoPath = cacheDir + "so_file/libtensorflowlite_jni.so"
        // Inputs below 96000 Hz use the 44.1 IR file: 48000 picks HiFiEffect441.bin, while 96000
        // or 192000 picks HiFiEffect96.bin.
        val irFilePath =
            when (sampleRate < 96000) {
                true -> cacheDir + "hsr_res/HiFiEffect441.bin"
                false -> cacheDir + "hsr_res/HiFiEffect96.bin"
            }
        // One-element array that the native call fills with the output sample rate; it is read
        // only for logging.
        val outSampleRate = IntArray(1)
        val instance: Long
        // Bitrates up to 320 always use the SQ model with quality 0, whatever songQuality is.
        if (bitrate <= 320) {
            modelPath = cacheDir + "hsr_res/quality_sq.res"
            instance = SuperSoundJni.supersound_hrs_create_inst(
                sampleRate,
                2,
                1,
                0,
                modelPath,
                tfliteSoPath,
                irFilePath,
                1.0f,
                outSampleRate
            )
            logTag = "applog"
            sb = StringBuilder()
            sb.append("instance <320 : instance:")
            sb.append(instance)
            sb.append(" inputSampleRate:")
            sb.append(sampleRate)
            sb.append(" modelPath:")
            sb.append(modelPath)
            sb.append(" aiLibPath:")
            sb.append(tfliteSoPath)
            sb.append(" irFilePath:")
            sb.append(irFilePath)
            sb.append(" outSampleRate:")
            sb.append(outSampleRate[0])
            logMessage = sb.toString()
        } else {
            val quality: Int
            var selectedModelPath: String? = null
            // For bitrates from 321 to 3999, songQuality 1 or 3 selects the SQ model with quality
            // 0. Any other value selects the hires model, with quality 1 on API 23 and above and 2
            // below. For example, bitrate 900 with songQuality 2 on API 30 gives quality_hires.res
            // and quality 1.
            if (bitrate < 4000) {
                if (songQuality == 1 || songQuality == 3) {
                    selectedModelPath = cacheDir + "hsr_res/quality_sq.res"
                } else {
                    selectedModelPath = cacheDir + "hsr_res/quality_hires.res"
                }
                if (songQuality == 1 || songQuality == 3) {
                    quality = 0
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    quality = 1
                } else {
                    quality = 2
                }
                instance = SuperSoundJni.supersound_hrs_create_inst(
                    sampleRate,
                    2,
                    1,
                    quality,
                    selectedModelPath,
                    tfliteSoPath,
                    irFilePath,
                    1.0f,
                    outSampleRate
                )
                logTag = "applog"
                sb = StringBuilder()
                sb.append("instance <4000 : instance:")
                sb.append(instance)
                sb.append(" inputSampleRate:")
                sb.append(sampleRate)
                sb.append(" modelPath:")
                sb.append(selectedModelPath)
                sb.append(" aiLibPath:")
                sb.append(tfliteSoPath)
                sb.append(" quality:")
                sb.append(quality)
                sb.append(" irFilePath:")
                sb.append(irFilePath)
                sb.append(" outSampleRate:")
                sb.append(outSampleRate[0])
                sb.append(",VERSION:")
                sb.append(Build.VERSION.SDK_INT)
                logMessage = sb.toString()
            } else {
                // Bitrates of 4000 and above always use the hires model with quality 2, regardless
                // of songQuality or API level.
                logTag = "applog"
                modelPath = cacheDir + "hsr_res/quality_hires.res"
                quality = 2
                instance = SuperSoundJni.supersound_hrs_create_inst(
                    sampleRate,
                    2,
                    1,
                    quality,
                    modelPath,
                    tfliteSoPath,
                    irFilePath,
                    1.0f,
                    outSampleRate
                )
                sb = StringBuilder()
                sb.append("instance <4000 : instance:")
                sb.append(instance)
                sb.append(" inputSampleRate:")
                sb.append(sampleRate)
                sb.append(" modelPath:")
                sb.append(modelPath)
                sb.append(" aiLibPath:")
                sb.append(tfliteSoPath)
                sb.append(" irFilePath:")
                sb.append(irFilePath)
                sb.append(" outSampleRate:")
                sb.append(outSampleRate[0])
                logMessage = sb.toString()
            }
        }
        // Every branch assigns logTag and logMessage exactly once, as their declaration without
        // initializers requires.
        Logger.i(logTag, logMessage)
        return instance

    }

    /**
     * Returns immediately in both cases; any extraction runs later on the pool, so resources may
     * not exist yet when init returns.
     */
    fun init(context: Context) {
        val tag = "SuperSoundUtils"
        Logger.i(
            tag,
            "至臻音效资源：SuperSoundUtils init"
        )
        val cacheDir = context.cacheDir.toString()
        val separator = File.separator
        // These paths must match the ones extractResources writes, or the existence check never
        // passes and extraction repeats on every start.
        val tfliteSoPath = cacheDir + separator + "so_file" + separator + "libtensorflowlite_jni.so"
        val mnnSoPath =
            cacheDir + separator + "so_file" + separator + "libMNN_dl.so"
        Logger.i(tag, "flowLiteSoPath:$tfliteSoPath,SqSoPath:$mnnSoPath")
        // Skip extraction when both libraries exist and the resource version is current
        if (FileUtils.exists(mnnSoPath) && FileUtils.exists(tfliteSoPath) && 4 == PreferenceStore.getInt(
                "zp_quality",
                "key_zp_version",
                0
            )
        ) {
            Logger.w(
                tag,
                "至臻音效资源：uperSoundUtils return"
            )
        } else {
            KwThreadPool.execute(
                KwThreadPool.JobType.IMMEDIATELY
            ) { initResourcesAsync(context) }
        }
    }
}
