/*
 * Models a four-level catalog of composition comments: a list of types, each type with a list of
 * modules, each module with a list of levels, and each level with a list of comment entries. Each
 * comment entry holds text, an id and an integer selected marker. Every list getter returns
 * whatever was set, so an unset list comes back as null and callers must check before iterating.
 * Only the module, level and comment classes are declared Serializable; the root and type classes
 * are not. Each nested class is static and can be created without an enclosing instance.
 */
package com.bralavio.user.Parent.Data;

import java.io.Serializable;
import java.util.List;

public class CompositionData {
    private List<CompositionCommentTypeListBean> compositionCommentTypeList ;

    public List<CompositionCommentTypeListBean> getCompositionCommentTypeList() {
        return compositionCommentTypeList ;
    }

    public void setCompositionCommentTypeList(List<CompositionCommentTypeListBean> compositionCommentTypeList) {
        this.compositionCommentTypeList = compositionCommentTypeList ;
    }

    /**
     * List.toString calls each element's toString. The type bean does not override it, so each
     * entry prints as its class name and hash code.
     */
    @Override
    public String toString() {
        return "compositionCommentTypeList:" + compositionCommentTypeList ;
    }

    /**
     * The type bean's typeName is separate from the typeName kept on each module, and nothing here
     * copies one to the other.
     */
    public static class CompositionCommentTypeListBean {
        private List<CompositionCommentModuleListBean> compositionCommentModuleList;
        private String typeName ;

        public List<CompositionCommentModuleListBean> getCompositionCommentModuleList() {
            return compositionCommentModuleList;
        }

        public String getTypeName() {
            return typeName ;
        }

        public void setCompositionCommentModuleList(List<CompositionCommentModuleListBean> compositionCommentModuleList) {
            this.compositionCommentModuleList = compositionCommentModuleList;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName ;
        }

        public static class CompositionCommentModuleListBean implements Serializable{
            private String compositionCommentModule;
            private String typeName ;
            /**
             * isChoose starts false and type starts 0. Unlike the other fields they have explicit
             * defaults, and they change only through setChoose and setType.
             */
            private boolean isChoose = false ;
            private int type = 0 ;
            private List<CompositionCommentLevelListBean> compositionCommentLevelList;

            public List<CompositionCommentLevelListBean> getCompositionCommentLevelList() {
                return compositionCommentLevelList;
            }

            public String getCompositionCommentModule() {
                return compositionCommentModule;
            }

            public int getType() {
                return type ;
            }

            public String getTypeName() {
                return typeName ;
            }

            public boolean isChoose() {
                return isChoose ;
            }

            public void setChoose(boolean choose) {
                isChoose = choose ;
            }

            public void setCompositionCommentLevelList(List<CompositionCommentLevelListBean> compositionCommentLevelList) {
                this.compositionCommentLevelList = compositionCommentLevelList;
            }

            public void setCompositionCommentModule(String compositionCommentModule) {
                this.compositionCommentModule = compositionCommentModule;
            }

            public void setType(int type) {
                this.type = type ;
            }

            public void setTypeName(String typeName) {
                this.typeName = typeName ;
            }

            /**
             * Groups comment entries under one level string within a module.
             */
            public static class CompositionCommentLevelListBean implements Serializable{
                private String level;
                private List<CompositionCommentListBean> compositionCommentList;

                public List<CompositionCommentListBean> getCompositionCommentList() {
                    return compositionCommentList;
                }

                public String getLevel() {
                    return level;
                }

                public void setCompositionCommentList(List<CompositionCommentListBean> compositionCommentList) {
                    this.compositionCommentList = compositionCommentList;
                }

                public void setLevel(String level) {
                    this.level = level;
                }

                /**
                 * Leaf entry of the catalog; CompositionCommentData wraps one of these.
                 */
                public static class CompositionCommentListBean implements Serializable{
                    private String compositionComment;
                    private String compositionCommentId ;
                    /**
                     * Stored as an int, defaulting to 0 until set; this class attaches no meaning
                     * to particular values.
                     */
                    private int selected ;

                    public String getCompositionComment() {
                        return compositionComment;
                    }

                    public String getCompositionCommentId() {
                        return compositionCommentId ;
                    }

                    public int getSelected() {
                        return selected ;
                    }

                    public void setCompositionComment(String compositionComment) {
                        this.compositionComment = compositionComment;
                    }

                    public void setCompositionCommentId(String compositionCommentId) {
                        this.compositionCommentId = compositionCommentId ;
                    }

                    public void setSelected(int selected) {
                        this.selected = selected ;
                    }

                    /**
                     * Prints text, selected value and id; a null field appears as the text null.
                     */
                    @Override
                    public String toString() {
                        return "compositionComment:" + compositionComment + ",selected:" + selected + ",compositionCommentId:" + compositionCommentId ;
                    }
                }
            }
        }
    }
}
