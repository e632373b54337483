/*
 * Response model that the JsonResponseParser named in the annotation fills from a learning-content
 * reply: an agent code plus a list of class types, each carrying its own list of videos.
 */
package com.zalnenia.winner.bean.learn;

import com.libs.http.bean.JsonResponseParser;

import java.util.Date;
import java.util.List;

import org.xutils.http.annotation.HttpResponse;

@HttpResponse(parser = JsonResponseParser.class)
public class LearnResponse {

    private String agentCode;

    private List<ClassType> classTypeLists;

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public List<ClassType> getClassTypeLists() {
        return classTypeLists;
    }

    public void setClassTypeLists(List<ClassType> classTypeLists) {
        this.classTypeLists = classTypeLists;
    }

    /**
     * ClassType and Video are non-static inner classes, so creating one requires an enclosing
     * LearnResponse instance; their fields are public and have no accessors.
     */
    public class ClassType {
        public String id;
        public String name;
        public List<Video> videoList;
    }

    public class Video {
        public String id;
        public String userId;
        public String name;
        public String path;
        public String description;
        public Integer playNumber;
        public Integer commentNumber;
        public String typeid;
        public String imagePath;
        public String videoType;
        public Integer isDelete;
        public Date updateTime;
        public Date createTime;
        public String exp1;
        public String exp3;
    }

}
