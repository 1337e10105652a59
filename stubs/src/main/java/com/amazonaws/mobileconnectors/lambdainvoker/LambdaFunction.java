// Stand-in for the AWS Mobile SDK's Lambda method annotation: marks an interface method as a call
// of the function named functionName, or of the method's own name when that is empty.
package com.amazonaws.mobileconnectors.lambdainvoker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LambdaFunction {

    String functionName() default "";
}
