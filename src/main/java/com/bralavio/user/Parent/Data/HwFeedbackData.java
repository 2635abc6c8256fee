/*
 * Holds one homework feedback result as a tree of plain beans. The root carries a share link,
 * teacher advice and four lists: per-subject correction results, learning states, subject task
 * states and voice entries. Each correction result in turn nests homework items, homework
 * comments, unfinished items, wrong items grouped by book and course, and wrong-question counts
 * per knowledge point. No class here validates, copies or defaults anything. An unset list or
 * string reads back as null and an unset int or double as 0. Field names mirror the keys in the
 * sample shapes documented above each class, so renaming a field breaks the match with that shape.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

/**
 * Root of the tree: a reader starts from getCorrectList for per-subject detail and from
 * getSubjectTaskList for per-subject status, then walks down each bean's own lists.
 */
public class HwFeedbackData {


    /**
     * correctList : [{"correctionStatus":1,"homeworkCommentList":[{"compositionCommentModuleList":[{"compositionCommentList":[{"comment":""}],"module":""}],"homeworkComment":"","homeworkCommentUrl":"","isComposition":1}],"homeworkList":[{"compositionCommentModuleList":[{"compositionCommentList":[{"comment":""}],"module":""}],"homeworkComment":"","homeworkPictureId":"","homeworkPictureUrl":"","isComposition":1,"status":1}],"subject":"","unfinishedList":[""],"wrongItemList":[{"bookCourseList":[{"period":"","questionList":[{"bigQuestionIndex":"","smallQuestionIndex":"","spaceIndex":""}],"unit":""}],"bookName":""}],"wrongQuestionKnowledgeList":[{"knowledgeName":"","wrongQuestionCount":1,"wrongQuestionProportion":1}]}]
     * learningState : [{"name":"","type":1}]
     * shareLink : 
     * subjectTaskList : [{"status":1,"subject":""}]
     * teacherAdvice : 
     * voiceKeyList : [{"duration":"","voiceKey":""}]
     */

    private String shareLink;
    /**
     * Both strings stay null until a setter runs, while the sample shape shows them as empty text,
     * so callers should treat null and empty alike before display.
     */
    private String teacherAdvice;
    /**
     * Every list setter stores the caller's reference as given, so later changes to that list show
     * up here, and every getter hands back the same reference or null.
     */
    private List<CorrectListBean> correctList;
    private List<LearningStateBean> learningState;
    /**
     * One entry per subject with an int status; the named status codes are kept in
     * SubjectTaskListBean.Subject_Status.
     */
    private List<SubjectTaskListBean> subjectTaskList;
    /**
     * Each entry pairs a voice key with a duration, both kept as strings; nothing here turns
     * duration into a number, so parse it before doing arithmetic.
     */
    private List<VoiceKeyListBean> voiceKeyList;

    /**
     * Returns the stored reference directly, which is null when the list was never set, so check
     * for null before iterating; the other list getters behave the same way.
     */
    public List<CorrectListBean> getCorrectList() {
        return correctList;
    }

    public List<LearningStateBean> getLearningState() {
        return learningState;
    }

    public String getShareLink() {
        return shareLink;
    }

    public List<SubjectTaskListBean> getSubjectTaskList() {
        return subjectTaskList;
    }

    public String getTeacherAdvice() {
        return teacherAdvice;
    }

    public List<VoiceKeyListBean> getVoiceKeyList() {
        return voiceKeyList;
    }

    public void setCorrectList(List<CorrectListBean> correctList) {
        this.correctList = correctList;
    }

    public void setLearningState(List<LearningStateBean> learningState) {
        this.learningState = learningState;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public void setSubjectTaskList(List<SubjectTaskListBean> subjectTaskList) {
        this.subjectTaskList = subjectTaskList;
    }

    public void setTeacherAdvice(String teacherAdvice) {
        this.teacherAdvice = teacherAdvice;
    }

    public void setVoiceKeyList(List<VoiceKeyListBean> voiceKeyList) {
        this.voiceKeyList = voiceKeyList;
    }

    /**
     * One subject and its task status; the setter accepts any int, including values outside the
     * codes listed in Subject_Status.
     */
    public static class SubjectTaskListBean {
        /**
         * status : 1
         * subject :
         */

        private int status;
        private String subject;

        public int getStatus() {
            return status;
        }

        public String getSubject() {
            return subject;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        /**
         * An inner, non-static class, but its members are compile-time static final ints, so they
         * are read as SubjectTaskListBean.Subject_Status.HW_STATUS_FINISH_ALL without creating any
         * instance. The codes are 1, 2, 3 and 7, not a contiguous run, so a range test such as
         * status from 1 to 3 leaves out HW_STATUS_NO_PAPER.
         */
        public class Subject_Status{

            public static final int HW_STATUS_NO_SET = 1;
            public static final int HW_STATUS_FINISH_PART = 2;
            public static final int HW_STATUS_FINISH_ALL = 3;
            public static final int HW_STATUS_NO_PAPER = 7;
        }
    }

    /**
     * Duration is text, not a number: whatever string the source supplies is kept unchanged, and
     * it is null if never set.
     */
    public static class VoiceKeyListBean {
        /**
         * duration :
         * voiceKey :
         */

        private String duration;
        private String voiceKey;

        public String getDuration() {
            return duration;
        }

        public String getVoiceKey() {
            return voiceKey;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setVoiceKey(String voiceKey) {
            this.voiceKey = voiceKey;
        }
    }

    /**
     * Pairs a name with an int type; no constants for type are given here, so any int is stored as
     * is, and 0 is read back when the type was never set.
     */
    public static class LearningStateBean {
        /**
         * name :
         * type : 1
         */

        private String name;
        private int type;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One subject's correction result. Its five lists are not linked to each other by index or id
     * here, so matching a homework item to its comment or wrong items is left to the reader.
     */
    public static class CorrectListBean {
        /**
         * correctionStatus : 1
         * homeworkCommentList : [{"compositionCommentModuleList":[{"compositionCommentList":[{"comment":""}],"module":""}],"homeworkComment":"","homeworkCommentUrl":"","isComposition":1}]
         * homeworkList : [{"compositionCommentModuleList":[{"compositionCommentList":[{"comment":""}],"module":""}],"homeworkComment":"","homeworkPictureId":"","homeworkPictureUrl":"","isComposition":1,"status":1}]
         * subject :
         * unfinishedList : [""]
         * wrongItemList : [{"bookCourseList":[{"period":"","questionList":[{"bigQuestionIndex":"","smallQuestionIndex":"","spaceIndex":""}],"unit":""}],"bookName":""}]
         * wrongQuestionKnowledgeList : [{"knowledgeName":"","wrongQuestionCount":1,"wrongQuestionProportion":1}]
         */

        private int correctionStatus;
        private String subject;
        private List<HomeworkCommentListBean> homeworkCommentList;
        private List<HomeworkListBean> homeworkList;
        /**
         * Plain strings rather than beans; the sample holds one empty string, so a list can be
         * non-empty and still contain empty entries.
         */
        private List<String> unfinishedList;
        private List<WrongItemListBean> wrongItemList;
        private List<WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList;

        /**
         * Being an int, an absent correctionStatus reads as 0 rather than null, so 0 cannot tell
         * "not set" apart from a sent 0.
         */
        public int getCorrectionStatus() {
            return correctionStatus;
        }

        public List<HomeworkCommentListBean> getHomeworkCommentList() {
            return homeworkCommentList;
        }

        public List<HomeworkListBean> getHomeworkList() {
            return homeworkList;
        }

        public String getSubject() {
            return subject;
        }

        public List<String> getUnfinishedList() {
            return unfinishedList;
        }

        public List<WrongItemListBean> getWrongItemList() {
            return wrongItemList;
        }

        public List<WrongQuestionKnowledgeListBean> getWrongQuestionKnowledgeList() {
            return wrongQuestionKnowledgeList;
        }

        public void setCorrectionStatus(int correctionStatus) {
            this.correctionStatus = correctionStatus;
        }

        public void setHomeworkCommentList(List<HomeworkCommentListBean> homeworkCommentList) {
            this.homeworkCommentList = homeworkCommentList;
        }

        public void setHomeworkList(List<HomeworkListBean> homeworkList) {
            this.homeworkList = homeworkList;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setUnfinishedList(List<String> unfinishedList) {
            this.unfinishedList = unfinishedList;
        }

        public void setWrongItemList(List<WrongItemListBean> wrongItemList) {
            this.wrongItemList = wrongItemList;
        }

        public void setWrongQuestionKnowledgeList(List<WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList) {
            this.wrongQuestionKnowledgeList = wrongQuestionKnowledgeList;
        }

        /**
         * A homework comment: text, an address for comment media, an int isComposition flag and
         * module-grouped composition comments. The flag is an int, not a boolean; the sample uses
         * 1, and nothing here restricts it to 0 or 1.
         */
        public static class HomeworkCommentListBean {
            /**
             * compositionCommentModuleList : [{"compositionCommentList":[{"comment":""}],"module":""}]
             * homeworkComment :
             * homeworkCommentUrl :
             * isComposition : 1
             */

            private List<CompositionCommentModuleListBean> compositionCommentModuleList;
            private String homeworkComment;
            private String homeworkCommentUrl;
            private int isComposition;

            public List<CompositionCommentModuleListBean> getCompositionCommentModuleList() {
                return compositionCommentModuleList;
            }

            public String getHomeworkComment() {
                return homeworkComment;
            }

            public String getHomeworkCommentUrl() {
                return homeworkCommentUrl;
            }

            public int getIsComposition() {
                return isComposition;
            }

            public void setCompositionCommentModuleList(List<CompositionCommentModuleListBean> compositionCommentModuleList) {
                this.compositionCommentModuleList = compositionCommentModuleList;
            }

            public void setHomeworkComment(String homeworkComment) {
                this.homeworkComment = homeworkComment;
            }

            public void setHomeworkCommentUrl(String homeworkCommentUrl) {
                this.homeworkCommentUrl = homeworkCommentUrl;
            }

            public void setIsComposition(int isComposition) {
                this.isComposition = isComposition;
            }

            /**
             * Groups composition comments under a module name. HomeworkListBean uses this same
             * type for its own compositionCommentModuleList, so any change here changes both
             * lists' shape.
             */
            public static class CompositionCommentModuleListBean {
                /**
                 * compositionCommentList : [{"comment":""}]
                 * module :
                 */

                private List<CompositionCommentListBean> compositionCommentList;
                private String module;

                public List<CompositionCommentListBean> getCompositionCommentList() {
                    return compositionCommentList;
                }

                public String getModule() {
                    return module;
                }

                public void setCompositionCommentList(List<CompositionCommentListBean> compositionCommentList) {
                    this.compositionCommentList = compositionCommentList;
                }

                public void setModule(String module) {
                    this.module = module;
                }

                /**
                 * Leaf of the comment tree: a single comment string, null until set.
                 */
                public static class CompositionCommentListBean {
                    /**
                     * comment :
                     */

                    private String comment;

                    public String getComment() {
                        return comment;
                    }

                    public void setComment(String comment) {
                        this.comment = comment;
                    }
                }
            }
        }

        /**
         * One homework picture, given by id and address, with its comment, composition flag and
         * int status. It borrows HomeworkCommentListBean.CompositionCommentModuleListBean instead
         * of declaring its own nested type.
         */
        public static class HomeworkListBean {
            /**
             * compositionCommentModuleList : [{"compositionCommentList":[{"comment":""}],"module":""}]
             * homeworkComment :
             * homeworkPictureId :
             * homeworkPictureUrl :
             * isComposition : 1
             * status : 1
             */

            private List<HomeworkCommentListBean.CompositionCommentModuleListBean> compositionCommentModuleList;
            private String homeworkComment;
            private String homeworkPictureId;
            private String homeworkPictureUrl;
            private int isComposition;
            /**
             * This status belongs to a single homework picture and is separate from
             * SubjectTaskListBean's status; Subject_Status is not referenced by this class.
             */
            private int status;

            public List<HomeworkCommentListBean.CompositionCommentModuleListBean> getCompositionCommentModuleList() {
                return compositionCommentModuleList;
            }

            public String getHomeworkComment() {
                return homeworkComment;
            }

            public String getHomeworkPictureId() {
                return homeworkPictureId;
            }

            public String getHomeworkPictureUrl() {
                return homeworkPictureUrl;
            }

            public int getIsComposition() {
                return isComposition;
            }

            public int getStatus() {
                return status;
            }

            public void setCompositionCommentModuleList(List<HomeworkCommentListBean.CompositionCommentModuleListBean> compositionCommentModuleList) {
                this.compositionCommentModuleList = compositionCommentModuleList;
            }

            public void setHomeworkComment(String homeworkComment) {
                this.homeworkComment = homeworkComment;
            }

            public void setHomeworkPictureId(String homeworkPictureId) {
                this.homeworkPictureId = homeworkPictureId;
            }

            public void setHomeworkPictureUrl(String homeworkPictureUrl) {
                this.homeworkPictureUrl = homeworkPictureUrl;
            }

            public void setIsComposition(int isComposition) {
                this.isComposition = isComposition;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }

        /**
         * Wrong items are nested three levels deep: by book name, then by course (period and
         * unit), then by question position, so listing every wrong question takes three nested
         * loops with a null check at each level.
         */
        public static class WrongItemListBean {
            /**
             * bookCourseList : [{"period":"","questionList":[{"bigQuestionIndex":"","smallQuestionIndex":"","spaceIndex":""}],"unit":""}]
             * bookName :
             */

            private String bookName;
            private List<BookCourseListBean> bookCourseList;

            public List<BookCourseListBean> getBookCourseList() {
                return bookCourseList;
            }

            public String getBookName() {
                return bookName;
            }

            public void setBookCourseList(List<BookCourseListBean> bookCourseList) {
                this.bookCourseList = bookCourseList;
            }

            public void setBookName(String bookName) {
                this.bookName = bookName;
            }

            /**
             * One course within a book, given by period and unit strings, with the wrong-question
             * positions inside it.
             */
            public static class BookCourseListBean {
                /**
                 * period :
                 * questionList : [{"bigQuestionIndex":"","smallQuestionIndex":"","spaceIndex":""}]
                 * unit :
                 */

                private String period;
                private String unit;
                private List<QuestionListBean> questionList;

                public String getPeriod() {
                    return period;
                }

                public List<QuestionListBean> getQuestionList() {
                    return questionList;
                }

                public String getUnit() {
                    return unit;
                }

                public void setPeriod(String period) {
                    this.period = period;
                }

                public void setQuestionList(List<QuestionListBean> questionList) {
                    this.questionList = questionList;
                }

                public void setUnit(String unit) {
                    this.unit = unit;
                }

                /**
                 * All three positions are strings, so sorting them as text puts "10" before "2";
                 * parse them to ints first when numeric order matters, and expect null or empty
                 * text when a level (such as spaceIndex) is not sent.
                 */
                public static class QuestionListBean {
                    /**
                     * bigQuestionIndex :
                     * smallQuestionIndex :
                     * spaceIndex :
                     */

                    private String bigQuestionIndex;
                    private String smallQuestionIndex;
                    private String spaceIndex;

                    public String getBigQuestionIndex() {
                        return bigQuestionIndex;
                    }

                    public String getSmallQuestionIndex() {
                        return smallQuestionIndex;
                    }

                    public String getSpaceIndex() {
                        return spaceIndex;
                    }

                    public void setBigQuestionIndex(String bigQuestionIndex) {
                        this.bigQuestionIndex = bigQuestionIndex;
                    }

                    public void setSmallQuestionIndex(String smallQuestionIndex) {
                        this.smallQuestionIndex = smallQuestionIndex;
                    }

                    public void setSpaceIndex(String spaceIndex) {
                        this.spaceIndex = spaceIndex;
                    }
                }
            }
        }

        /**
         * Per knowledge point, an int count of wrong questions and a double proportion. Nothing
         * here derives one from the other or bounds the proportion, so a count of 3 can come with
         * any proportion, and its scale is whatever the source sends.
         */
        public static class WrongQuestionKnowledgeListBean {
            /**
             * knowledgeName :
             * wrongQuestionCount : 1
             * wrongQuestionProportion : 1.0
             */

            private String knowledgeName;
            private int wrongQuestionCount;
            private double wrongQuestionProportion;

            public String getKnowledgeName() {
                return knowledgeName;
            }

            public int getWrongQuestionCount() {
                return wrongQuestionCount;
            }

            public double getWrongQuestionProportion() {
                return wrongQuestionProportion;
            }

            public void setKnowledgeName(String knowledgeName) {
                this.knowledgeName = knowledgeName;
            }

            public void setWrongQuestionCount(int wrongQuestionCount) {
                this.wrongQuestionCount = wrongQuestionCount;
            }

            public void setWrongQuestionProportion(double wrongQuestionProportion) {
                this.wrongQuestionProportion = wrongQuestionProportion;
            }
        }
    }

}
