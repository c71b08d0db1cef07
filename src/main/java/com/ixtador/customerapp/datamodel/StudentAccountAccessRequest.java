/*
 * A Sugar ORM row pairing the username of a requesting parent with the username of the requested
 * student. Static helpers list or count these rows by student username, or count all of them.
 */
package com.ixtador.customerapp.datamodel;

import com.orm.SugarRecord;

import java.util.List;

public class StudentAccountAccessRequest extends SugarRecord {

    String requesterParentUsername;
    String requestedStudentUsername;

    public String getRequesterParentUsername() {
        return requesterParentUsername;
    }

    public void setRequesterParentUsername(String requesterParentUsername) {
        this.requesterParentUsername = requesterParentUsername;
    }

    public String getRequestedStudentUsername() {
        return requestedStudentUsername;
    }

    public void setRequestedStudentUsername(String requestedStudentUsername) {
        this.requestedStudentUsername = requestedStudentUsername;
    }

    public static List<StudentAccountAccessRequest> getForStudent(Student student) {
        // A null student or username gives a null list here, while getCountForStudent gives 0 for
        // the same input, so callers of this method must handle null.
        if (student == null || student.getUsername() == null) {
            return null;
        }

        return SugarRecord.find(StudentAccountAccessRequest.class, "REQUESTED_STUDENT_USERNAME=?", new String[]{student.getUsername()});
    }

    public static long getCountForStudent(Student student) {
        if (student == null || student.getUsername() == null) {
            return 0;
        }

        // Counts only the rows whose requested username equals the student's.
        return SugarRecord.count(StudentAccountAccessRequest.class, "REQUESTED_STUDENT_USERNAME=?", new String[]{student.getUsername()});
    }

    /**
     * Counts every request, whatever student it names.
     */
    public static long getCount() {
        return SugarRecord.count(StudentAccountAccessRequest.class);
    }
}
