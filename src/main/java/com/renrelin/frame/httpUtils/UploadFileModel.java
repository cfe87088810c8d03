package com.renrelin.frame.httpUtils;

import com.renrelin.frame.models.BaseModel;

/**
 * 上传文件的模型，见BaseTask.TaskRequest.uploadFileModels
 */
public class UploadFileModel extends BaseModel {

}
