/*
 * Serializable bean for a user's medical folder: a disease id and name, the creator's id and name,
 * a creation time, a real-name record id, delete and share flags, and a commit type. The Table
 * annotation ties the class to user_medical_folder, and the class carries two identifiers, id and
 * localId, of which only localId has the Primary, Native and AutoIncrement annotations. All
 * methods are plain accessors with no checks.
 */
package com.telromex.kbzs.bean;

import com.telromex.kbzs.annotation.AutoIncrement;
import com.telromex.kbzs.annotation.Native;
import com.telromex.kbzs.annotation.Primary;
import com.telromex.kbzs.annotation.Table;

import java.io.Serializable;

@Table(name = "user_medical_folder")
public class UserMedicalFolder implements Serializable {

    private static final long serialVersionUID = 1241350467160594924L;


    /**
     * Distinct from localId; nothing in this class links the two values.
     */
    private Integer id;

    private Integer sicknessId;//疾病id


    private String diseaseName;


    private String creatorName;//创建人名称


    private String createTime;


    private Integer userRealId;//实名制数据id


    private Integer creatorId;//创建人userId


    private Integer nDelete;


    /**
     * The field name starts with a capital letter, so setShareStatus can assign it without this,
     * because its parameter is the lowercase shareStatus.
     */
    private Integer ShareStatus;


    @Primary
    @Native
    @AutoIncrement
    private Integer localId;//本地数据库主键


    /**
     * Kept as a free-form String; no values are checked here.
     */
    private String commitType;


    public Integer getSicknessId() {
        return sicknessId;
    }

    public void setSicknessId(Integer sicknessId) {
        this.sicknessId = sicknessId;
    }


    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }


    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }


    public Integer getUserRealId() {
        return userRealId;
    }

    public void setUserRealId(Integer userRealId) {
        this.userRealId = userRealId;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    /**
     * The lowercase n right after get/set is kept as is, so renaming these accessors changes the
     * property name that accessor-based tools derive.
     */
    public Integer getnDelete() {
        return nDelete;
    }

    public void setnDelete(Integer nDelete) {
        this.nDelete = nDelete;
    }

    public Integer getShareStatus() {
        return ShareStatus;
    }

    public void setShareStatus(Integer shareStatus) {
        ShareStatus = shareStatus;
    }

    public Integer getLocalId() {
        return localId;
    }

    public void setLocalId(Integer localId) {
        this.localId = localId;
    }

    public String getCommitType() {
        return commitType;
    }

    public void setCommitType(String commitType) {
        this.commitType = commitType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }


}
