/*
 * Turns the Register model into JSON and back with Gson, and keeps one copy of it in a private app
 * file. Field names are written in lower case with underscores, so a field named termsAccepted
 * would appear as terms_accepted. The storage methods never throw. A failed read returns null, and
 * a failed write is silently dropped, so callers can only detect a problem on the next read.
 */
package com.belbeza.mobile.sanbi.cycad_id.register.utils;

import android.content.Context;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.belbeza.lucid.mobile.core.utils.IOUtils;
import com.belbeza.mobile.sanbi.cycad_id.register.model.Register;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RegisterUtils
{
    // config
    private static final String MODEL_FILENAME = "_model.json";
    private static final String MODEL_ENCODING = "UTF-8";

    /**
     * A missing file, an I/O error or JSON that fails to parse all end as null, so callers must
     * check the result.
     */
    public static Register readFromStorage(Context context)
    {
        FileInputStream is = null;

        try
        {
            is = context.openFileInput(MODEL_FILENAME);

            String json = IOUtils.toString(is, MODEL_ENCODING);
            return fromJsonString(json);
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            // Runs on every path, including when openFileInput failed and the stream is still
            // null.
            IOUtils.closeQuietly(is);
        }
    }

    public static void writeToStorage(Context context, Register model)
    {
        FileOutputStream os = null;

        try
        {
            // MODE_PRIVATE replaces any earlier content, so each write leaves exactly one model in
            // the file.
            os = context.openFileOutput(MODEL_FILENAME, Context.MODE_PRIVATE);

            String json = toJsonString(model);
            os.write(json.getBytes());
            os.flush();
        }
        catch (Exception e)
        {
            // ignore
        }
        finally
        {
            IOUtils.closeQuietly(os);
        }
    }

    public static Register fromJsonString(String json)
    {
        return gson().fromJson(json, Register.class);
    }

    public static String toJsonString(Register model)
    {
        return gson().toJson(model);
    }

    /**
     * A new Gson is built on each call. Reading and writing share this one naming policy, which
     * keeps the stored keys consistent in both directions.
     */
    private static Gson gson()
    {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

        return builder.create();
    }
}
