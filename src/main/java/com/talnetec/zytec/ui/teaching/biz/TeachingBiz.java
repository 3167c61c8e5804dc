/*
 * Wraps each teaching action as one request to the "TeachingApi" module of BaseBiz.request, with
 * parameters passed as alternating key and value arguments. A shared Gson decodes each JSON
 * result. login stores the fetched teaching user in TeachingFragment and remembers which app user
 * it belongs to. Every other public call goes through teachingRequest, which signs in first when
 * no teaching user is kept or the app user has changed. List results are decoded through TypeToken
 * helpers.
 */
package com.talnetec.zytec.ui.teaching.biz;

import cn.zytec.exceptions.BizFailure;
import cn.zytec.exceptions.ZYException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.talnetec.zytec.App;
import com.talnetec.zytec.api.biz.BaseBiz;
import com.talnetec.zytec.ui.teaching.TeachingFragment;
import com.talnetec.zytec.ui.teaching.model.SearchTeachingResult;
import com.talnetec.zytec.ui.teaching.model.TColumn;
import com.talnetec.zytec.ui.teaching.model.TCourse;
import com.talnetec.zytec.ui.teaching.model.TCourseMessage;
import com.talnetec.zytec.ui.teaching.model.TCourseResult;
import com.talnetec.zytec.ui.teaching.model.TLesson;
import com.talnetec.zytec.ui.teaching.model.TLessonsResult;
import com.talnetec.zytec.ui.teaching.model.TSpace;
import com.talnetec.zytec.ui.teaching.model.TTalk;
import com.talnetec.zytec.ui.teaching.model.TUser;

import java.util.List;

/**
 * The teaching service, reached with the app access token. Pages count from 1.
 */
public class TeachingBiz extends BaseBiz {
    private static final String MODULE_TEACHING = "TeachingApi";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    /** The app user whose teaching user TeachingFragment keeps. */
    private static int tuserOwnerId;

    /**
     * The teaching user of the current app user; kept in TeachingFragment.
     */
    public static TUser login() throws BizFailure, ZYException {
        // Sent with request directly, not teachingRequest, which would call login again and
        // recurse.
        TUser tuser = GSON.fromJson(request(MODULE_TEACHING, "login"), TUser.class);
        TeachingFragment.setTuser(tuser);
        // Recorded after the user is kept; teachingRequest compares it with the current app user's
        // id to detect an account switch.
        tuserOwnerId = App.getCurrentUser().getId();
        return tuser;
    }

    public static List<TSpace> getSpaces() throws BizFailure, ZYException {
        // The TypeToken keeps the element type, so Gson builds TSpace objects rather than maps.
        return GSON.fromJson(teachingRequest("spaces"), new TypeToken<List<TSpace>>() {
        }.getType());
    }

    public static List<TColumn> getRecommendColumns() throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("recommend_columns"), new TypeToken<List<TColumn>>() {
        }.getType());
    }

    public static SearchTeachingResult searchCourseAndTeacher(String keyword) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("search", "keyword", keyword), SearchTeachingResult.class);
    }

    public static List<TCourse> searchCourses(int page, int pageSize, String keyword) throws BizFailure, ZYException {
        return toCourses(teachingRequest("search_courses", "page", page, "page_size", pageSize, "keyword", keyword));
    }

    public static List<TUser> searchTeachers(int page, int pageSize, String keyword) throws BizFailure, ZYException {
        return toUsers(teachingRequest("search_teachers", "page", page, "page_size", pageSize, "keyword", keyword));
    }

    public static TUser getTeacherByCode(String teacherCode) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("teacher", "teacher_code", teacherCode), TUser.class);
    }

    public static List<TCourse> getCourseListByColumn(long categoryId, String orderType, int page, int pageSize)
            throws BizFailure, ZYException {
        return toCourses(teachingRequest("column_courses", "category_id", categoryId, "order_type", orderType,
                "page", page, "page_size", pageSize));
    }

    public static TCourseResult getCourseDetail(long courseId) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("course_detail", "course_id", courseId), TCourseResult.class);
    }

    /**
     * Same action as the id overload, but the course is named by teacher code and course code.
     */
    public static TCourseResult getCourseDetail(String teacherCode, String courseCode) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("course_detail", "teacher_code", teacherCode, "course_code", courseCode),
                TCourseResult.class);
    }

    public static List<TUser> getCourseMembers(long courseId) throws BizFailure, ZYException {
        return toUsers(teachingRequest("course_members", "course_id", courseId));
    }

    public static TLessonsResult getLessonsByCourseId(long courseId) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("lessons", "course_id", courseId), TLessonsResult.class);
    }

    /**
     * Opening a lesson of a joined course records it as where the user is in that course.
     */
    public static TLesson getLessonDetail(long lessonId) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("lesson_detail", "lesson_id", lessonId), TLesson.class);
    }

    public static void joinCourse(long courseId) throws BizFailure, ZYException {
        // The response is discarded.
        teachingRequest("join_course", "course_id", courseId);
    }

    public static List<TTalk> getTalks(long courseId, int page, int pageSize) throws BizFailure, ZYException {
        return toTalks(teachingRequest("talks", "course_id", courseId, "page", page, "page_size", pageSize));
    }

    public static List<TTalk> getTeacherTalks(long teacherId, int page, int pageSize) throws BizFailure, ZYException {
        return toTalks(teachingRequest("teacher_talks", "teacher_id", teacherId, "page", page, "page_size", pageSize));
    }

    /**
     * @param type "question" or "discussion"
     * @return the new talk
     */
    public static TTalk initiateDiscussion(String content, long courseId, String title, String type)
            throws BizFailure, ZYException {
        // The returned content is decoded as the new talk.
        return GSON.fromJson(teachingRequest("initiate_discussion", "content", content, "course_id", courseId,
                "title", title, "type", type), TTalk.class);
    }

    public static List<TCourseMessage> getCourseMessages(long courseId, int page, int pageSize)
            throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("course_messages", "course_id", courseId, "page", page,
                "page_size", pageSize), new TypeToken<List<TCourseMessage>>() {
        }.getType());
    }

    public static TCourseMessage sendCourseMessage(long courseId, String content) throws BizFailure, ZYException {
        return GSON.fromJson(teachingRequest("send_course_message", "course_id", courseId, "content", content),
                TCourseMessage.class);
    }

    /**
     * Screens reached without the teaching tab (timetable, teacher pages) read the teaching user
     * afterwards, so it is fetched first when none is kept yet, or the kept one is of an account
     * signed out since.
     */
    private static JsonElement teachingRequest(String action, Object... keyValuePairs) throws BizFailure, ZYException {
        // Example: user 7 signs in and then user 9 logs in. The kept tuser is not null, but
        // tuserOwnerId 7 differs from 9, so login runs before the request.
        if (TeachingFragment.getTuser() == null || tuserOwnerId != App.getCurrentUser().getId()) {
            // A failed sign-in throws here, so the request itself is never sent.
            login();
        }
        return request(MODULE_TEACHING, action, keyValuePairs);
    }

    /**
     * List decoders shared by the public calls; a JSON null yields null rather than an empty list.
     */
    private static List<TCourse> toCourses(JsonElement content) {
        return GSON.fromJson(content, new TypeToken<List<TCourse>>() {
        }.getType());
    }

    private static List<TUser> toUsers(JsonElement content) {
        return GSON.fromJson(content, new TypeToken<List<TUser>>() {
        }.getType());
    }

    private static List<TTalk> toTalks(JsonElement content) {
        return GSON.fromJson(content, new TypeToken<List<TTalk>>() {
        }.getType());
    }
}
