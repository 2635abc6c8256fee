package com.bralavio.user.Mode.Data;

/**
 * Event posted on the EventBus. Subscribers tell events apart by name, or by num for the events
 * built with a number; object and filePath carry the payload.
 */
public class BaseEvent {
    private String name;
    private int num;
    private Object object;
    private String filePath;

    public BaseEvent(String name) {
        this.name = name;
    }

    public BaseEvent(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "name=" + name +
                ", num=" + num +
                ", object=" + object +
                ", filePath=" + filePath +
                '}';
    }
}
