/*
 * Wraps another JobValidator and delegates validate to it; c runs that validation and throws
 * ValidationException whenever the result is non-null, with a message joining the errors one per
 * line, each after a dash.
 */
package com.firebase.jobdispatcher;

import android.text.TextUtils;

import java.util.List;

public class ValidationEnforcer implements JobValidator {
  private final JobValidator a;

  public ValidationEnforcer(JobValidator validator) {
    this.a = validator;
  }

  public final void c(JobParameters job) {
    b(validate(job));
  }

  @Override
  public List<String> validate(JobParameters job) {
    return a.validate(job);
  }


  public static final class ValidationException extends RuntimeException {
    private final List<String> errors;

    public ValidationException(String message, List<String> errors) {
      super(message + ": " + TextUtils.join("\n  - ", errors));
      this.errors = errors;
    }
  }

  private static void b(List<String> errors) {
    if (errors != null) {
      throw new ValidationException("JobParameters is invalid", errors);
    }
  }
}
