/*
 * Runs one HTTP request in the background and turns the JSON reply into instances of a given
 * BaseModel class, which it hands to an OnFinishTaskListener on the UI thread. onPreExecute
 * optionally shows a waiting dialog. doInBackground checks the request and url, then performs the
 * call through HttpManage. onPostExecute either maps a FailCode to a RemoteTaskException or parses
 * the body: it reads an "error" object first, then fills data from "list" or "obj" according to
 * returnType. The success flag, the exception and data are the state these steps share before
 * runListener picks success or fail.
 */
package com.renrelin.frame.asyTask;

import android.content.Context;
import android.util.Log;

import com.renrelin.frame.R;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.httpUtils.HttpParam;
import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelTask extends BaseTask{
    /**
     * Filled only by parseModel; an AsyncTask instance executes once, so this holds the models of
     * a single reply.
     */
    private List<BaseModel> data=null;
    private OnFinishTaskListener listener=null;
    /**
     * Must have an accessible no-argument constructor, since every model is created with
     * newInstance.
     */
    private Class<? extends BaseModel> cla;
    private RemoteTaskException exception=null;
    private int returnType=ReturnType.LIST;
    private  String dialogText="";

    public ModelTask(HttpParam request, Context context, Class<? extends BaseModel> cla, int returnType) {
        super(request, context);
        data = new ArrayList<BaseModel>();
        this.cla=cla;
        this.returnType=returnType;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(needShowDialog) {
            // A dialog supplied through setDialog is reused; one with the default waiting texts is
            // created only when none was given.
            if (dialog==null) {
                dialog = DialogUtil.showDialog(context,
                        context.getResources().getString(R.string.handler_message),
                        context.getResources().getString(R.string.waiting));
            }else {
                dialog.show();
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        String errorType=null;
        if(request==null){
            errorType=FailCode.REQUEST_NULL;
        }else if(StringUtils.isBlank(request.getUrl())){
            errorType=FailCode.URL_NULL;
        }else{
            // Lower-casing first lets schemes written as HTTP: or HTTPS: pass the prefix check.
            String r= StringUtils.lowerCase(request.getUrl());
            if(StringUtils.startsWith(r, "http:")||StringUtils.startsWith(r,"https:")
                    ){
                // Whatever string HttpManage returns becomes the result that onPostExecute
                // examines.
                errorType= HttpManage.doHttpStr(context,request);
            }else{
                errorType=FailCode.URL_ERR;
            }
        }
        return errorType;
    }



    @Override
    protected void onProgressUpdate(Integer... values) {
        if(success&&listener!=null){
            // A null progress value is skipped, and progress is no longer forwarded once success
            // has turned false.
            if(values[0]!=null){
                listener.update(values[0]);
            }
        }
    }

    public String getDialogText() {
        return dialogText;
    }

    public void setDialogText(String dialogText) {
        this.dialogText = dialogText;
    }
    private String parseParam(TaskRequest request){
        String response="";
        HashMap<String, String> requestParam = request.requestParam;
        if(requestParam!=null&&requestParam.size()!=0){
            StringBuffer sb=new StringBuffer();
            Set<String> keySet = requestParam.keySet();
            for (String key : keySet) {
                sb.append(key).append("=").append(requestParam.get(key)).append("&");
            }
            response=sb.toString();
        }else if(StringUtils.isNotBlank(request.requestParamStr)){
            response=request.requestParamStr;
        }
        return response;
    }


    @Override
    protected  void onPostExecute  (String result) {
        // Only the three FailCode values below are mapped to errors here; any other result,
        // including the response body, goes on to parseValue.
        if(needShowDialog)dialog.dismiss();
        if( StringUtils.equals(result,FailCode.REQUEST_NULL)){
            success=false;
            this.exception=new RemoteTaskException("\"network rqquest\" cannot be empty");
        }else if( StringUtils.equals(result,FailCode.URL_NULL)){
            success=false;
            this.exception=new RemoteTaskException("\"url\" cannot be empty");
        }else if( StringUtils.equals(result,FailCode.URL_ERR)){
            success=false;
            this.exception=new RemoteTaskException("is not a http or https request");
        }else{
            parseValue(result);
        }
        // Runs after every branch, so the listener gets at most one outcome: success or fail.
        runListener(result);

    }

    private void runListener(String result){
        if(success){
            if(listener!=null)successListner(result);
        }else{
            if(listener!=null)listener.fail(this.exception);
        }

    }

    private void successListner(String result){
        if(needShowDialog)
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        if(returnType==ReturnType.LIST){
            listener.success(data);
        }else if (returnType==ReturnType.MODEL){
            // When no model was parsed, success is not called at all for MODEL.
            if(data.size()!=0){
                listener.success(data.get(0));
            }
        }else{
            // For JSON the raw response string is passed on unparsed, because parseModel adds
            // nothing to data for that type.
            Log.i("请求回来的结果","结果"+result);
            listener.success(result);
        }
    }



    private void parseModel(JSONObject jsonObject ) throws JSONException, InstantiationException, IllegalAccessException {
        if(returnType==ReturnType.LIST){
            // Expects a "list" array. Each element becomes a fresh model filled by setDatas and is
            // kept in reply order, so an array of three objects gives three models.
            JSONArray array = jsonObject.getJSONArray("list");
            int l=array.length();
            for (int i = 0; i <l; i++) {
                BaseModel mode = cla.newInstance();
                JSONObject value = array.getJSONObject(i);
                mode.setDatas(value);
                data.add(mode);
            }
        }else if(returnType==ReturnType.MODEL){
            // A missing "obj" throws JSONException, which parseValue turns into a failure.
            JSONObject value = jsonObject.getJSONObject("obj");
            BaseModel mode= cla.newInstance();
            mode.setDatas(value);
            data.add(mode);
        }
    }

    private void parseValue(String result){
        if(StringUtils.isNotBlank(result)){
            try {
                JSONObject jo = new JSONObject(result);
                // Every reply must carry an "error" object with err_code and err_msg; if it is
                // absent, getJSONObject throws and the task fails with the JSON exception's
                // message.
                JSONObject error = jo.getJSONObject("error");
                int err_code=error.getInt("err_code");
                String err_msg = error.getString("err_msg");
                // Codes 0 and 1 both count as success; err_code 2, for example, fails with the
                // server's err_msg as the message.
                if( err_code==0||err_code==1){
                    parseModel(jo);
                }else{
                    success=false;
                    this.exception=new RemoteTaskException(err_msg);
                }
            } catch (JSONException e) {
                success=false;
                this.exception=new RemoteTaskException(e.getMessage());
            } catch (InstantiationException e) {
                success=false;
                this.exception=new RemoteTaskException(e.getMessage());
            } catch (IllegalAccessException e) {
                success=false;
                this.exception=new RemoteTaskException(e.getMessage());
            }
        }else{
            // A blank result, such as an empty body, fails with the localized network error text.
            success=false;
            this.exception =new RemoteTaskException(context.getResources().getString(R.string.error_network));
        }
    }


    public void setOnFinishTaskListener(OnFinishTaskListener onFinishTaskListener) {
        this.listener=onFinishTaskListener;
    }





    /**
     * 通过反射,获得定义Class时声明的父类的范型参数的类型
     * @param clazz
     * @param index
     * @return
     */
    public Class<?> getSuperClassGenricType(final Class<?> clazz, final int index) throws IndexOutOfBoundsException {
        Class result;
        // For class Foo extends Bar<User>, passing Foo with index 0 gives User.class. A
        // non-generic superclass gives Object.class. An index outside the range, including a
        // negative one, or a type argument that is not a plain class also gives Object.class,
        // after a warning logged under the context's class name.
        Type genType = clazz.getGenericSuperclass();
        if (!(genType instanceof ParameterizedType)) {
            result=Object.class;
        }else{
            Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
            if (index >= params.length || index < 0) {
                LogUtil.w(context.getClass().getName(),
                        "Index: " + index + ", Size of " + clazz.getSimpleName() + "'s Parameterized Type: "
                                + params.length);
                result=Object.class;
            }else if (!(params[index] instanceof Class)) {
                LogUtil.w(context.getClass().getName(), clazz.getSimpleName()
                        + " not set the actual class on superclass generic parameter");
                result=Object.class;
            }else{
                result=(Class) params[index];
            }
        }
        return result;
    }
}
