/*
 * Base for the network AsyncTasks: it holds the request parameters, the context and an optional
 * progress dialog, and subclasses override doInBackground to return a result string. It also
 * defines the shared vocabulary those subclasses use. TaskRequest describes a call, and
 * OnFinishTaskListener receives success, progress and failure callbacks. RemoteTaskException
 * carries a message and a code. The FailCode strings are returned in place of a response, and the
 * ReturnType values choose what the success callback receives.
 */
package com.renrelin.frame.asyTask;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renrelin.frame.httpUtils.HttpParam;
import com.renrelin.frame.httpUtils.UploadFileModel;

import java.util.HashMap;
import java.util.List;

/**
 * 基础异步任务，页面继承该类，实现回调函数，调用亦步任务，得到数据
 */
public class BaseTask extends AsyncTask<Void, Integer, String> {

    /**
     * Describes one call: the method defaults to GET, and parameters can be given either as a map
     * or as a ready joined string. It also holds the target url and any files to upload.
     */
    public static final class TaskRequest{
        public static final String GET="GET";
        public static final String POST="POST";
        public String requestMothod=GET;//网络请求类型  GET POST
        public HashMap<String, String> requestParam = new HashMap<String, String>();//网络请求参数
        public String requestParamStr="";//除了请求 请求的字符串 为 k1=v1&k2=v2&k3=v3
        public String url = null;//请求地址
        public List<UploadFileModel> uploadFileModels;//上传文件
    }

    /**
     * 任务结束是调用回调方法,结果回调只执行 一次 进度回调可能会执行多次
     */
    public interface OnFinishTaskListener {
        /**
         * 执行结束
         * @param result
         * 返回类型，由每个任务定，所以返回类型是Object 类型 要进行强转
         */
        public void success(Object result);

        /**
         * 更新执行进度
         * @param percent
         */
        public void update(int percent);

        public void fail(RemoteTaskException result) ;
    }

    /**
     * 远程执行任务出错通用异常类
     */
    public class RemoteTaskException extends Exception {
        private static final long serialVersionUID = 1L;
        private String errorMessage;
        private String errorCode;


        /**
         * This is a non-static inner class, so each instance needs an enclosing BaseTask;
         * ModelTask supplies one implicitly.
         */
        public RemoteTaskException(String message,String code, Throwable cause) {
            super(message, cause);
            this.errorMessage = message;
            this.errorCode=code;
        }
        public RemoteTaskException(String message,String code) {
            super( message);
            this.errorCode=code;
            this.errorMessage=message;
        }
        /**
         * errorCode stays null with this constructor.
         */
        public RemoteTaskException(String message) {
            super(message);
            this.errorMessage = message;
        }
        /**
         * Only the cause is kept here: errorMessage and errorCode stay null, so getErrorMessage
         * returns null even when getMessage does not.
         */
        public RemoteTaskException(Throwable cause) {
            super(cause);
        }

        public String getErrorMessage() {
            return errorMessage;
        }
        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
        public String getErrorCode() {
            return errorCode;
        }
        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }
    }

    //请求错误类型
    final protected  class FailCode {
        /**
         * These codes come back from doInBackground as the result string, so onPostExecute has to
         * tell them apart from a real response body.
         */
        final public static String REQUEST_NULL="0";//null==request
        final public static String URL_NULL="1";//null==url
        final public static String URL_ERR="2";//not http or https
        final public static String UPLOAD_ERR="3";//上传文件失败
    }


    //异步请求完成后返回的数据类型
    final static public class ReturnType {
        /**
         * In ModelTask, LIST hands the listener the whole model list, MODEL its first model, and
         * JSON the raw response string.
         */
        final static public int LIST=1;
        final static public int MODEL=2;
        final static public int JSON=3;
    }



    //请求参数
    protected HttpParam request;
    //请求上下文
    protected Context context;
    //网络请求时风火轮是否显示
    protected boolean needShowDialog=false;
    /**
     * ModelTask sets this to false when validation, the server reply or parsing fails; its
     * progress and result callbacks check it.
     */
    protected boolean success=true;

    protected Dialog dialog;
    public BaseTask(HttpParam request,Context context){
        this.request=request;
        this.context=context;
    }
    @Override
    protected  String doInBackground(Void... params) {
        // Returns null unless a subclass overrides it, as ModelTask does to perform the request.
        return null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public boolean isNeedShowDialog() {
        return needShowDialog;
    }

    /**
     * In ModelTask this only takes effect if set before execute, because onPreExecute and
     * onPostExecute both read it.
     */
    public void setNeedShowDialog(boolean needShowDialog) {
        this.needShowDialog = needShowDialog;
    }
}
