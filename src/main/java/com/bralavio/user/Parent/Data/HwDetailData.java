/*
 * Models the detail view of one subject's homework as a tree of plain beans. The top level carries
 * a correction status, a wrong-question count, the subject and six lists. Comments nest three
 * levels deep (comment block, module group, comment line). Wrong items nest book, course section
 * and question indexes. Knowledge summaries give a count and a proportion for each knowledge name.
 * Every list starts null and every int starts 0, and no method checks that counts agree with
 * lists, so callers must null-check before iterating.
 */
package com.bralavio.user.Parent.Data;

import java.util.List;

public class HwDetailData {
    /**
     * correctionStatus
     * homeworkCommentList
     * homeworkList
     * relateKnowledgeList
     * subject
     * unfinishedList
     * wrongItemList
     * wrongQuestionCount
     * wrongQuestionKnowledgeList
     */

    private int correctionStatus;
    /**
     * Independent of wrongItemList and wrongQuestionKnowledgeList. Setting those lists does not
     * update this count, and the per-knowledge wrongQuestionCount values need not add up to it.
     */
    private int wrongQuestionCount;
    private String subject;
    private List<HomeworkCommentListBean> homeworkCommentList;
    /**
     * Each entry is a picture with its own comment and status. homeworkCommentList holds comment
     * blocks that carry no picture id.
     */
    private List<HomeworkListBean> homeworkList;
    private List<RelateKnowledgeListBean> relateKnowledgeList;
    /**
     * Plain strings, unlike the other lists, so each entry has no structure beyond its text.
     */
    private List<String> unfinishedList;
    private List<WrongItemListBean> wrongItemList;
    private List<WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList;

    /**
     * Returns the raw int correction code, which is 0 until set. No constants for it are defined
     * in this file.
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

    public List<RelateKnowledgeListBean> getRelateKnowledgeList() {
        return relateKnowledgeList;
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

    public int getWrongQuestionCount() {
        return wrongQuestionCount;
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

    public void setRelateKnowledgeList(List<RelateKnowledgeListBean> relateKnowledgeList) {
        this.relateKnowledgeList = relateKnowledgeList;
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

    public void setWrongQuestionCount(int wrongQuestionCount) {
        this.wrongQuestionCount = wrongQuestionCount;
    }

    public void setWrongQuestionKnowledgeList(List<WrongQuestionKnowledgeListBean> wrongQuestionKnowledgeList) {
        this.wrongQuestionKnowledgeList = wrongQuestionKnowledgeList;
    }

    /**
     * One comment block on the homework: plain text, a URL, an int composition flag and a list of
     * module comment groups.
     */
    public static class HomeworkCommentListBean {
        /**
         * compositionCommentModuleList
         * homeworkComment
         * homeworkCommentUrl
         * isComposition
         */

        private String homeworkComment;
        private String homeworkCommentUrl;
        /**
         * An int, not a boolean, so callers compare it with a specific value. Nothing here limits
         * it to 0 or 1.
         */
        private int isComposition;
        private List<CompositionCommentModuleListBean> compositionCommentModuleList;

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
         * Groups comment lines under one module label. The label and its list are set separately,
         * and nothing requires the list to be non-empty.
         */
        public static class CompositionCommentModuleListBean {
            /**
             * compositionCommentList
             * module
             */

            private String module;
            private List<CompositionCommentListBean> compositionCommentList;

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
             * The innermost level of the comment tree, holding a single comment string.
             */
            public static class CompositionCommentListBean {
                /**
                 * comment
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
     * One homework picture entry: picture id and URL, its own comment, an int composition flag and
     * a status code from HW_STATUS.
     */
    public static class HomeworkListBean {
        /**
         * compositionCommentModuleList
         * homeworkComment
         * homeworkPictureId
         * homeworkPictureUrl
         * isComposition
         * status
         */

        private String homeworkComment;
        /**
         * The picture id and URL are separate strings set independently, and neither is checked
         * against the other.
         */
        private String homeworkPictureId;
        private String homeworkPictureUrl;
        private int isComposition;
        /**
         * Meant to hold one of the HW_STATUS codes, but the setter accepts any int.
         */
        private int status;

        /**
         * An inner class used only to hold constants, read as
         * HomeworkListBean.HW_STATUS.HW_STATUS_NORMAL without an instance. The values run 0 to 4
         * and then jump to 10 and 11, so status checks should name the constant rather than test a
         * range. An unset status of 0 equals HW_STATUS_NORMAL.
         */
        public class HW_STATUS{
            //正常状态待批改
            public static final int HW_STATUS_NORMAL = 0;
            //模糊
            public static final int HW_STATUS_MOHU = 1;
            //补拍
            public static final int HW_STATUS_BUPAI = 2;
            //独家
            public static final int HW_STATUS_DJ = 3;
            //不全
            public static final int HW_STATUS_BUQUAN = 4;
            //补批
            public static final int HW_STATUS_BUPI = 10;
            //批改的
            public static final int HW_STATUS_CORRECT = 11;
        }

        /**
         * Typed with the bean nested in HwFeedbackData, not with the
         * CompositionCommentModuleListBean declared inside this file's HomeworkCommentListBean.
         * Lists from the two places are therefore different types and cannot be assigned to each
         * other without converting each element.
         */
        private List<HwFeedbackData.CorrectListBean.HomeworkCommentListBean.CompositionCommentModuleListBean> compositionCommentModuleList;

        public List<HwFeedbackData.CorrectListBean.HomeworkCommentListBean.CompositionCommentModuleListBean> getCompositionCommentModuleList() {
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

        public void setCompositionCommentModuleList(List<HwFeedbackData.CorrectListBean.HomeworkCommentListBean.CompositionCommentModuleListBean> compositionCommentModuleList) {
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
     * Pairs a module label with the plain-text details listed under it.
     */
    public static class RelateKnowledgeListBean {
        /**
         * details
         * module
         */

        private String module;
        private List<String> details;

        public List<String> getDetails() {
            return details;
        }

        public String getModule() {
            return module;
        }

        public void setDetails(List<String> details) {
            this.details = details;
        }

        public void setModule(String module) {
            this.module = module;
        }
    }

    /**
     * Groups wrong questions by book: a book name and a list of course sections within that book.
     */
    public static class WrongItemListBean {
        private String bookName;
        /**
         * bookCourseList
         * bookName
         */

        private List<BookCourseListBean> bookCourseList;

        /**
         * Returns the stored list itself, so a caller's edits change this entry. It is null until
         * set.
         */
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
         * One course section within a book, named by period and unit strings, holding the wrong
         * questions found there.
         */
        public static class BookCourseListBean {
            /**
             * period
             * questionList
             * unit
             */

            private String unit;
            private String period;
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
             * Locates one wrong answer by three indexes: big question, small question and blank.
             * All three are strings, so callers that do arithmetic or sort must parse them first;
             * compared as text, "10" sorts before "2".
             */
            public static class QuestionListBean {
                /**
                 * bigQuestionIndex
                 * smallQuestionIndex
                 * spaceIndex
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
     * Summarises wrong answers for one knowledge name with a count and a proportion. The
     * proportion is a stored double, not computed here from the count, and this class does not fix
     * its scale.
     */
    public static class WrongQuestionKnowledgeListBean {
        /**
         * knowledgeName
         * wrongQuestionCount
         * wrongQuestionProportion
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
