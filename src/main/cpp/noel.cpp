// libnoel: the game's physics for LienzoView's native methods, on Box2D.
//
// Units, as LienzoView passes and reads them:
//  - positions and sizes in screen pixels, y up; PPM pixels make one metre;
//  - angles in as degrees x 1000, out (getAngle) as radians x 1000;
//  - density, friction and restitution in hundredths, tenths and tenths;
//  - motor speeds (eV, speed) in thousandths of rad/s (pivots) or m/s (sliders);
//  - motor torques and forces (eF, topTorque) in N m and N;
//  - applyForce in units of FORCE newtons; applyForceTwo moves a body by (x, y) pixels
//    and gives it a velocity of (x, y) x PUSH m/s.
// createGround takes metres, as its caller does.
//
// Ids: each creator that returns an id adds one body; the id is its index in the lists of
// LienzoThread. Bodies that only hold a joint (pivots, anchors) and the ground take no id.
#include <jni.h>
#include <box2d/box2d.h>
#include <cmath>
#include <mutex>
#include <vector>

namespace {

const float PPM = 30.0f;
const float FORCE = 0.05f;
const float PUSH = 0.1f;
const float SANTA_RADIUS = 20.0f;  // pixels, the size of his picture
const float BAG_SIZE = 40.0f;      // pixels
const float GINGER_JUMP = 10.0f;   // m/s upwards
const float STICK_GRAVITY = 0.4f;  // Santa's gravity scale while a candy stick lasts
const float STICK_SECONDS = 5.0f;
const float MUD_DAMPING = 4.0f;

enum Kind { PLAIN, SANTA, ICE, HOME, MUD, CLOCK, MININOEL, GRINCH, GINGER, STICK };

struct Body {
    b2Body* body;
    Kind kind;
};

struct Force {
    int id;
    float x, y;
};

// A kinematic platform going up and down between two heights.
struct Lift {
    b2Body* body;
    float low, high, speed;
};

std::recursive_mutex lock;
b2World* world = nullptr;
b2Vec2 gravity(0.0f, -10.0f);
std::vector<Body> bodies;
std::vector<Force> forces;
std::vector<Lift> lifts;
std::vector<b2PrismaticJoint*> pistons;
int santa = -1;
float stickLeft = 0.0f;

float m(float pixels) { return pixels / PPM; }
float rad(int milliDegrees) { return milliDegrees / 1000.0f * b2_pi / 180.0f; }

b2Body* bodyAt(int id) {
    if (id < 0 || id >= (int) bodies.size()) return nullptr;
    return bodies[id].body;
}

void newWorld() {
    delete world;
    world = new b2World(gravity);
    bodies.clear();
    forces.clear();
    lifts.clear();
    pistons.clear();
    santa = -1;
    stickLeft = 0.0f;
}

b2Body* make(b2BodyType type, float x, float y, float angle) {
    if (!world) newWorld();
    b2BodyDef def;
    def.type = type;
    def.position.Set(m(x), m(y));
    def.angle = angle;
    return world->CreateBody(&def);
}

int add(b2Body* body, Kind kind) {
    int id = (int) bodies.size();
    bodies.push_back({body, kind});
    body->GetUserData().pointer = (uintptr_t) id + 1;
    if (kind == SANTA && santa < 0) santa = id;
    return id;
}

void fixture(b2Body* body, const b2Shape& shape, float density, float friction, float restitution,
             bool sensor = false) {
    b2FixtureDef def;
    def.shape = &shape;
    def.density = density;
    def.friction = friction;
    def.restitution = restitution;
    def.isSensor = sensor;
    body->CreateFixture(&def);
}

void box(b2Body* body, float w, float h, float density, float friction, float restitution) {
    b2PolygonShape shape;
    shape.SetAsBox(m(w) / 2, m(h) / 2);
    fixture(body, shape, density, friction, restitution);
}

void circle(b2Body* body, float radius, float density, float friction, float restitution,
            bool sensor = false) {
    b2CircleShape shape;
    shape.m_radius = m(radius);
    fixture(body, shape, density, friction, restitution, sensor);
}

int staticBox(float x, float y, float w, float h, int angle, Kind kind, float friction,
              float restitution) {
    b2Body* body = make(b2_staticBody, x, y, rad(angle));
    box(body, w, h, 0.0f, friction, restitution);
    return add(body, kind);
}

// A loose bar, its density, friction and restitution in the units LienzoView passes.
b2Body* looseBox(float x, float y, float w, float h, int angle, int density, int friction,
                 int restitution) {
    b2Body* body = make(b2_dynamicBody, x, y, rad(angle));
    box(body, w, h, density / 100.0f, friction / 10.0f, restitution / 10.0f);
    return body;
}

// Joins body to fixed, or to a new anchor where fixed is null, by a motorised pivot at a point.
void motorPivot(b2Body* fixed, b2Body* body, b2Vec2 at, int speed, int torque) {
    if (!fixed) fixed = make(b2_staticBody, at.x * PPM, at.y * PPM, 0.0f);
    b2RevoluteJointDef joint;
    joint.Initialize(fixed, body, at);
    joint.enableMotor = true;
    joint.motorSpeed = speed / 1000.0f;
    joint.maxMotorTorque = (float) torque;
    world->CreateJoint(&joint);
}

// A bar on a motorised pivot: end is 0 for the middle, -1 for the left end, 2 for the upper end
// and -2 for the lower end.
int pivotBar(float x, float y, float w, float h, int angle, int speed, int torque, int end) {
    b2Body* bar = make(b2_dynamicBody, x, y, rad(angle));
    box(bar, w, h, 1.0f, 0.5f, 0.1f);
    b2Vec2 left = bar->GetWorldPoint(b2Vec2(-m(w) / 2, 0));
    b2Vec2 right = bar->GetWorldPoint(b2Vec2(m(w) / 2, 0));
    b2Vec2 pivot = bar->GetPosition();
    if (end == -1) pivot = left.x <= right.x ? left : right;
    if (end == 2) pivot = left.y >= right.y ? left : right;
    if (end == -2) pivot = left.y >= right.y ? right : left;
    motorPivot(nullptr, bar, pivot, speed, torque);
    return add(bar, PLAIN);
}

int item(int x, int y, int size, Kind kind) {
    b2Body* body = make(b2_staticBody, x, y, 0.0f);
    circle(body, size, 0.0f, 0.0f, 0.0f, true);
    return add(body, kind);
}

// The id of an enabled body of this kind that Santa touches, or -1.
int touched(Kind kind) {
    if (!world || santa < 0) return -1;
    for (b2Contact* c = world->GetContactList(); c; c = c->GetNext()) {
        if (!c->IsTouching()) continue;
        int ia = (int) c->GetFixtureA()->GetBody()->GetUserData().pointer - 1;
        int ib = (int) c->GetFixtureB()->GetBody()->GetUserData().pointer - 1;
        int other = ia == santa ? ib : (ib == santa ? ia : -1);
        if (other >= 0 && bodies[other].kind == kind && bodies[other].body->IsEnabled())
            return other;
    }
    return -1;
}

// 1 when Santa touches an item of this kind and r < value; the item is then used up.
int touchItem(Kind kind, int r, int value) {
    int id = touched(kind);
    if (id < 0 || r >= value) return 0;
    bodies[id].body->SetEnabled(false);
    b2Body* s = bodies[santa].body;
    if (kind == GINGER) s->SetLinearVelocity(b2Vec2(s->GetLinearVelocity().x, GINGER_JUMP));
    if (kind == STICK) {
        stickLeft = STICK_SECONDS;
        s->SetGravityScale(STICK_GRAVITY);
    }
    return 1;
}

}  // namespace

#define NATIVE(type, name) extern "C" JNIEXPORT type JNICALL Java_com_privonex_xmas_LienzoView_##name
#define LOCK std::lock_guard<std::recursive_mutex> guard(lock)

NATIVE(void, createWorld)(JNIEnv*, jobject) {
    LOCK;
    newWorld();
}

NATIVE(void, resetWorld)(JNIEnv*, jobject) {
    LOCK;
    newWorld();
}

NATIVE(void, setGravity)(JNIEnv*, jobject, jint a) {
    LOCK;
    gravity.Set(0.0f, (float) a);
    if (world) world->SetGravity(gravity);
}

NATIVE(jint, createGround)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h) {
    LOCK;
    b2Body* ground = make(b2_staticBody, x * PPM, y * PPM, 0.0f);
    box(ground, w * PPM, h * PPM, 0.0f, 0.6f, 0.0f);
    return -1;
}

NATIVE(jint, createCircle)(JNIEnv*, jobject, jfloat x, jfloat y, jint) {
    LOCK;
    b2Body* body = make(b2_dynamicBody, x, y, 0.0f);
    circle(body, SANTA_RADIUS, 1.0f, 0.6f, 0.1f);
    return add(body, SANTA);
}

NATIVE(jint, createSphere)(JNIEnv*, jobject, jint x, jint y, jint radius, jint density,
                           jint friction, jint restitution) {
    LOCK;
    b2Body* body = make(b2_dynamicBody, x, y, 0.0f);
    circle(body, radius, density / 100.0f, friction / 10.0f, restitution / 10.0f);
    return add(body, PLAIN);
}

NATIVE(jint, createBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                        jint density, jint friction, jint restitution) {
    LOCK;
    return add(looseBox(x, y, w, h, angle, density, friction, restitution), PLAIN);
}

NATIVE(jint, createSolidBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle) {
    LOCK;
    return staticBox(x, y, w, h, angle, PLAIN, 0.6f, 0.0f);
}

NATIVE(jint, createSolidIceBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h,
                                jint angle) {
    LOCK;
    return staticBox(x, y, w, h, angle, ICE, 0.02f, 0.0f);
}

NATIVE(jint, createElasticBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                               jint rigidez) {
    LOCK;
    return staticBox(x, y, w, h, angle, PLAIN, 0.6f, rigidez / 100.0f);
}

NATIVE(jint, createGravityBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h,
                               jint angle) {
    LOCK;
    return staticBox(x, y, w, h, angle, MUD, 1.0f, 0.0f);
}

NATIVE(jint, createHome)(JNIEnv*, jobject, jint x, jint y, jint w, jint h, jint angle) {
    LOCK;
    return staticBox(x, y, w, h, angle, HOME, 0.6f, 0.0f);
}

NATIVE(jint, createBag)(JNIEnv*, jobject, jfloat x, jfloat y, jint tipo) {
    LOCK;
    b2Body* body = make(tipo == 0 ? b2_staticBody : b2_dynamicBody, x, y, 0.0f);
    box(body, BAG_SIZE, BAG_SIZE, 1.0f, 0.5f, 0.1f);
    return add(body, PLAIN);
}

// A bar that slides left and right along a rail through its starting place, up to its own width.
NATIVE(jint, createLMovBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                            jint density, jint friction, jint restitution) {
    LOCK;
    b2Body* bar = looseBox(x, y, w, h, angle, density, friction, restitution);
    b2Body* rail = make(b2_staticBody, x, y, 0.0f);
    b2PrismaticJointDef joint;
    joint.Initialize(rail, bar, bar->GetPosition(), b2Vec2(1.0f, 0.0f));
    joint.enableLimit = true;
    joint.lowerTranslation = -m(w);
    joint.upperTranslation = m(w);
    world->CreateJoint(&joint);
    return add(bar, PLAIN);
}

// A platform that goes up a x 10 pixels from its start and back, at b x 10 pixels a second.
NATIVE(jint, createMovBox)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                           jint, jint friction, jint restitution, jint a, jint b) {
    LOCK;
    b2Body* body = make(b2_kinematicBody, x, y, rad(angle));
    box(body, w, h, 0.0f, friction / 10.0f, restitution / 10.0f);
    float speed = m(b * 10.0f);
    body->SetLinearVelocity(b2Vec2(0.0f, speed));
    lifts.push_back({body, m(y), m(y + a * 10.0f), speed});
    return add(body, PLAIN);
}

#define PIVOT_BAR(name, end)                                                    \
    NATIVE(jint, name)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle, \
                       jint speed, jint torque) {                               \
        LOCK;                                                                   \
        return pivotBar(x, y, w, h, angle, speed, torque, end);                 \
    }
PIVOT_BAR(createTopJBox, 0)
PIVOT_BAR(createHammer, 0)
PIVOT_BAR(createHammerIzq, -1)
PIVOT_BAR(createVerticalHammer, 2)
PIVOT_BAR(createVerticalHammerInf, -2)

// A fixed bar and, upright on its right end, a second bar on a motorised pivot.
NATIVE(jint, createTwoBars)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                            jint eV, jint eF) {
    LOCK;
    b2Body* first = bodies[staticBox(x, y, w, h, angle, PLAIN, 0.6f, 0.0f)].body;
    b2Body* second = make(b2_dynamicBody, x + w / 2, y + w / 2, b2_pi / 2);
    box(second, w, h, 1.0f, 0.6f, 0.0f);
    motorPivot(first, second, b2Vec2(m(x + w / 2), m(y)), eV, eF);
    return add(second, PLAIN);
}

// A fixed base, a rod standing on it and a head on the rod; a motorised slider drives the rod up
// half a width and back down.
NATIVE(jint, createPiston)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                           jint eV, jint eF) {
    LOCK;
    b2Body* base = bodies[staticBox(x, y, w, h, angle, PLAIN, 0.6f, 0.0f)].body;
    b2Body* rod = make(b2_dynamicBody, x, y + w / 2, b2_pi / 2);
    box(rod, w, h, 1.0f, 0.6f, 0.0f);
    add(rod, PLAIN);
    b2Body* head = make(b2_dynamicBody, x, y + w, b2_pi / 2);
    box(head, h, w / 2, 1.0f, 0.6f, 0.0f);
    b2WeldJointDef weld;
    weld.Initialize(rod, head, head->GetPosition());
    world->CreateJoint(&weld);
    b2PrismaticJointDef slider;
    slider.Initialize(base, rod, rod->GetPosition(), b2Vec2(0.0f, 1.0f));
    slider.enableLimit = true;
    slider.lowerTranslation = 0.0f;
    slider.upperTranslation = m(w / 2);
    slider.enableMotor = true;
    slider.motorSpeed = eV / 1000.0f;
    slider.maxMotorForce = (float) eF;
    pistons.push_back((b2PrismaticJoint*) world->CreateJoint(&slider));
    return add(head, PLAIN);
}

// A plate on a spring of sk / 5 hertz and damping ratio eV / 1000; eF keeps it level.
NATIVE(jint, createMuelle)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                           jint eV, jint eF, jint sk) {
    LOCK;
    b2Body* plate = make(b2_dynamicBody, x, y, rad(angle));
    box(plate, w, h, 1.0f, 0.6f, 0.0f);
    b2Body* anchor = make(b2_staticBody, x, y, 0.0f);
    b2WheelJointDef joint;
    joint.Initialize(anchor, plate, plate->GetPosition(), b2Vec2(0.0f, 1.0f));
    b2LinearStiffness(joint.stiffness, joint.damping, sk / 5.0f, eV / 1000.0f, anchor, plate);
    joint.enableLimit = true;
    joint.lowerTranslation = -m(w / 2);
    joint.upperTranslation = m(h);
    joint.enableMotor = true;
    joint.motorSpeed = 0.0f;
    joint.maxMotorTorque = (float) eF;
    world->CreateJoint(&joint);
    return add(plate, PLAIN);
}

// Bells hanging from a pivot at their top, swinging when hit.
NATIVE(jint, createBell)(JNIEnv*, jobject, jfloat x, jfloat y, jfloat w, jfloat h, jint angle,
                         jint eV, jint eF) {
    LOCK;
    b2Body* bell = make(b2_dynamicBody, x, y, rad(angle));
    box(bell, w, h, 1.0f, 0.5f, 0.2f);
    b2Vec2 top = bell->GetWorldPoint(b2Vec2(0.0f, m(h) / 2));
    motorPivot(nullptr, bell, top, eV, eF);
    return add(bell, PLAIN);
}

#define ITEM(name, kind)                                                        \
    NATIVE(jint, name)(JNIEnv*, jobject, jint x, jint y, jint size) {           \
        LOCK;                                                                   \
        return item(x, y, size, kind);                                          \
    }
ITEM(createClock, CLOCK)
ITEM(createMiniNoel, MININOEL)
ITEM(createGrinch, GRINCH)
ITEM(createGinger, GINGER)
ITEM(createStick, STICK)

NATIVE(jint, step)(JNIEnv*, jobject, jint pasos, jint velocityIterations,
                   jint positionIterations) {
    LOCK;
    if (!world || pasos <= 0) return -1;
    for (const Force& f : forces) {
        b2Body* body = bodyAt(f.id);
        if (body) body->ApplyForceToCenter(b2Vec2(f.x * FORCE, f.y * FORCE), true);
    }
    forces.clear();
    float dt = 1.0f / pasos;
    world->Step(dt, velocityIterations, positionIterations);
    for (Lift& lift : lifts) {
        float y = lift.body->GetPosition().y;
        if (y >= lift.high) lift.body->SetLinearVelocity(b2Vec2(0.0f, -lift.speed));
        if (y <= lift.low) lift.body->SetLinearVelocity(b2Vec2(0.0f, lift.speed));
    }
    for (b2PrismaticJoint* piston : pistons) {
        float t = piston->GetJointTranslation();
        if (t >= piston->GetUpperLimit()) piston->SetMotorSpeed(-std::fabs(piston->GetMotorSpeed()));
        if (t <= piston->GetLowerLimit()) piston->SetMotorSpeed(std::fabs(piston->GetMotorSpeed()));
    }
    if (santa < 0) return -1;
    b2Body* s = bodies[santa].body;
    if (stickLeft > 0.0f) {
        stickLeft -= dt;
        if (stickLeft <= 0.0f) s->SetGravityScale(1.0f);
    }
    s->SetLinearDamping(touched(MUD) >= 0 ? MUD_DAMPING : 0.0f);
    // Ice breaks when Santa lands on it, from above.
    int ice = touched(ICE);
    if (ice >= 0 && s->GetPosition().y > bodies[ice].body->GetPosition().y) {
        bodies[ice].body->SetEnabled(false);
        return ice - 1;
    }
    return -1;
}

NATIVE(void, applyForce)(JNIEnv*, jobject, jint i, jint x, jint y) {
    LOCK;
    forces.push_back({i, (float) x, (float) y});
}

NATIVE(void, applyForceTwo)(JNIEnv*, jobject, jint i, jint x, jint y) {
    LOCK;
    b2Body* body = bodyAt(i);
    if (!body) return;
    body->SetTransform(body->GetPosition() + b2Vec2(m(x), m(y)), body->GetAngle());
    body->SetLinearVelocity(b2Vec2(x * PUSH, y * PUSH));
    body->SetAwake(true);
}

NATIVE(void, setForceZero)(JNIEnv*, jobject) {
    LOCK;
    forces.clear();
}

NATIVE(jint, getPositionX)(JNIEnv*, jobject, jint id) {
    LOCK;
    b2Body* body = bodyAt(id);
    return body ? (jint) std::lround(body->GetPosition().x * PPM) : 0;
}

NATIVE(jint, getPositionY)(JNIEnv*, jobject, jint id) {
    LOCK;
    b2Body* body = bodyAt(id);
    return body ? (jint) std::lround(body->GetPosition().y * PPM) : 0;
}

NATIVE(jint, getAngle)(JNIEnv*, jobject, jint id) {
    LOCK;
    b2Body* body = bodyAt(id);
    return body ? (jint) std::lround(body->GetAngle() * 1000.0f) : 0;
}

NATIVE(jint, isTheEnd)(JNIEnv*, jobject) {
    LOCK;
    return touched(HOME) >= 0 ? 1 : 0;
}

#define TOUCH(name, kind)                                                       \
    NATIVE(jint, name)(JNIEnv*, jobject, jint r, jint value) {                  \
        LOCK;                                                                   \
        return touchItem(kind, r, value);                                       \
    }
TOUCH(touchClock, CLOCK)
TOUCH(touchNoel, MININOEL)
TOUCH(touchGrinch, GRINCH)
TOUCH(touchGinger, GINGER)
TOUCH(touchStick, STICK)
