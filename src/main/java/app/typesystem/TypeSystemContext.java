/*
 * Declares the queries and conversions a type checker needs over type markers. These cover
 * classifying a type (error, stub, captured, flexible, intersection, dynamic), reading its
 * constructor, bounds, arguments and parameters, and deriving changed copies with a different
 * nullability or capture status. Extending TypeEqualityChecker means every implementation must
 * also provide areEqualTypes. Because TypeMarker extends GroupStepListener, any TypeMarker can be
 * passed to the many methods that take a GroupStepListener. The interface holds no state and fixes
 * no call order.
 */
package app.typesystem;

import F8.ProjectionMarker;

import R8.CapturedType;
import R8.SwitchListener;
import R8.TypeArgumentView;
import R8.TypeBound;
import R8.TypeContainer;
import R8.TypeMetadata;
import R8.TypeRef;

import S8.StubType;
import S8.TypeProjection;

import f8.TypeParameterDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

import kotlin.reflect.jvm.internal.impl.types.model.CaptureStatus;
import kotlin.reflect.jvm.internal.impl.types.model.TypeVariance;

/**
 * Operations on type markers.
 */
public interface TypeSystemContext extends TypeEqualityChecker {

    boolean isDenotable(TypeMarker typeMarker);

    boolean isStubType(NullableTypeMarker typeMarker);

    boolean isErrorType(GroupStepListener typeMarker);

    CapturedType getCapturedTypeView(GroupStepListener typeMarker);

    Collection<GroupStepListener> getSupertypes(TypeArgument typeArgument);

    TypeBound asFlexibleTypeView(GroupStepListener typeMarker);

    /**
     * Returns a raw Set, so callers get no element type and must cast what they read from it.
     */
    Set getParameters(TypeMarker argumentMarker);

    TypeBound lowerBound(GroupStepListener argumentMarker);

    TypeRef getTypeConstructor(GroupStepListener typeMarker);

    boolean isMarkedNullable(TypeMarker simpleTypeMarker);

    int getClassifierArity(ClassifierHolder classifier);

    TypeBound upperBoundIfFlexible(TypeVariableMarker typeMarker);

    CaptureStatus captureStatus(NullableTypeMarker typeMarker);

    boolean isIntersection(GroupStepListener typeMarker);

    boolean isCapturedType(GroupStepListener typeMarker);

    TypeProjection getTypeProjection(TypeMarker typeConstructorMarker);

    boolean isDynamic(TypeMarker lower);

    boolean isTypeVariable(GroupStepListener simpleTypeMarker);

    /**
     * Takes the same CaptureStatus enum that captureStatus returns, so a status read from one type
     * can be applied to another.
     */
    TypeBound withCaptureStatus(TypeMarker argumentMarker, CaptureStatus captureStatus);

    SwitchListener asSimpleType(NullableTypeMarker typeMarker);

    TypeBound lowerBoundOrSelf(DefinitelyNotNullMarker typeMarker);

    int argumentsCount(TypeArgument capturedTypeMarker);

    /**
     * The only void method here, so its effect can only land on tBuilder, argument or the
     * implementation's own state.
     */
    void addTypeArgument(TypeMarker tBuilder, TypeArgument argument);

    /**
     * None of the index-taking methods (this one, getParameterType, getTypeArgumentAt and
     * getProjectionAt) states a valid range; bounds checking is left to implementations.
     */
    SequenceLauncher getArgument(TypeArgument simpleTypeMarker, int index);

    TypeParameterMarker getParameterType(GroupStepListener simpleTypeMarker, int index);

    boolean isStarProjection(TypeArgument typeArgument);

    SwitchListener asSimple(GroupStepListener type);

    TypeMarker withNullability(TypeMarker typeArgument);

    boolean isStarProjectionOf(TypeArgument typeCheckerStateHolder);

    /**
     * Yields the TypeVariance enum that VarianceConverter.toTypeVariance produces from a Variance.
     */
    TypeVariance getVariance(SequenceLauncher typeProjection);

    TypeParameterDescriptor getTypeParameterDescriptor(ArgumentMarker typeParameterMarker);

    GroupStepListener typeWithoutAnnotations(GroupStepListener model);

    int typeDepth(GroupStepListener typeMarker);

    SwitchListener asSimpleArgument(TypeParameterMarker type);

    TypeParameterMarker getTypeArgumentAt(TypeMarker simpleType, int index);

    boolean isSameArgument(TypeArgument a, TypeArgument b);

    boolean isUnsafeVariance(TypeArgument typeMarker);

    TypeParameterMarker getProjectionAt(ClassifierHolder classifier, int index);

    boolean isMarkedNotNull(TypeMarker typeMarker);

    boolean hasFlexibleBound(TypeMarker typeMarker);

    TypeArgumentView toTypeProjection(ProjectionMarker projection);

    boolean isIntegerLiteral(TypeArgument typeCheckerStateHolder);

    TypeRef makeNotNullable(TypeMarker typeMarker);

    /**
     * Compares two different marker kinds, a SequenceLauncher against a TypeArgument, unlike
     * isSameArgument, which takes two TypeArguments.
     */
    boolean isEqualVariance(SequenceLauncher a, TypeArgument b);

    NullableTypeMarker lowerBoundOrNull(TypeMarker receiverMarker);

    TypeVariance getTypeParameterVariance(TypeParameterMarker typeConstructorMarker);

    /**
     * Unlike the one-argument withNullability, this takes the wanted nullability as an explicit
     * flag.
     */
    TypeBound withNullabilityFlag(TypeMarker argumentMarker, boolean isMarkedNullable);

    TypeMetadata getCaptureStatusOf(TypeMarker rawType);

    boolean isCapturedArgument(TypeArgument typeMarker);

    boolean isSubtypeArgument(TypeArgument derived);

    boolean isFlexible(GroupStepListener typeConstructorMarker);

    ClassifierHolder getUnderlyingType(TypeMarker intersectorTypeConstructorMarker);

    boolean isSimpleType(TypeMarker type);

    /**
     * Takes a raw ArrayList, so the element type of the intersected types is not checked at
     * compile time.
     */
    SwitchListener createIntersection(ArrayList types);

    boolean isNotStar(TypeArgument starProjection);

    boolean isRawType(NullableTypeMarker typeMarker);

    TypeContainer getTypeContainer(GroupStepListener typeMarker);

    boolean isPrimitive(TypeMarker type);

    boolean isConstantVariance(TypeParameterMarker projection);

    TypeBound getTypeParameter(TypeVariableMarker typeConstructorMarker);

    StubType getStubTypeFor(NullableTypeMarker typeMarker);

    TypeBound getOriginalType(GroupStepListener nestedTypesMarker);
}
